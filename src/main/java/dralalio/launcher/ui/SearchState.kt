package dralalio.launcher.ui

import android.content.res.ColorStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.TintedDrawable
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * What the home activity's toolbar and FAB show for the current screen: set by the screen
 * switcher, observed by [HomeActivity]. A null toolbar text hides the toolbar.
 */
class SearchState {

	private val toolbarText = MutableLiveData<CharSequence?>(null)
	private val searchVisible = MutableLiveData(false)
	private val backButtonVisible = MutableLiveData(false)
	private val fabIcon = MutableLiveData<TintedDrawable?>(null)

	fun toolbarText(): LiveData<CharSequence?> = toolbarText

	fun searchVisible(): LiveData<Boolean> = searchVisible

	fun backButtonVisible(): LiveData<Boolean> = backButtonVisible

	fun fabIcon(): LiveData<TintedDrawable?> = fabIcon

	fun isFabVisible(): Boolean = fabIcon.value != null

	fun show(text: CharSequence?, search: Boolean, back: Boolean, fab: TintedDrawable?) {
		toolbarText.value = text
		searchVisible.value = search
		backButtonVisible.value = back
		fabIcon.value = fab
	}

	/** Observers apply the current values again. */
	fun refresh() {
		toolbarText.value = toolbarText.value
		searchVisible.value = searchVisible.value
		backButtonVisible.value = backButtonVisible.value
		fabIcon.value = fabIcon.value
	}

	fun styleFab(fab: FloatingActionButton, accent: Int, background: Int) {
		fab.backgroundTintList = ColorStateList.valueOf(accent)
		fab.imageTintList = ColorStateList.valueOf(background)
	}
}
