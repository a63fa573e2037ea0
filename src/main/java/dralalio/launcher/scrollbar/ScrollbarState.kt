package dralalio.launcher.scrollbar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The scrollbar's sections and visibility, set by the current screen and shown by the home activity. */
class ScrollbarState {

	private val sections = MutableLiveData<List<ScrollbarHolder>>(emptyList())
	private val visible = MutableLiveData(false)

	fun sections(): LiveData<List<ScrollbarHolder>> = sections

	fun visible(): LiveData<Boolean> = visible

	fun setSections(items: List<ScrollbarHolder>) {
		sections.value = items
	}

	fun setVisible(show: Boolean) {
		visible.value = show
	}

	/** Whether the handle takes drags: while the home activity is in front. */
	var enabled = false

	/** The launcher is left: the scrollbar hides until a screen shows it again. */
	fun clear() = setVisible(false)

	/** The scrollbar is laid out again with its sections. */
	fun refresh() {
		sections.value = sections.value
	}
}
