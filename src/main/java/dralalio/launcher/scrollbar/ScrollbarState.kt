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
}
