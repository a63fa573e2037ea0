package dralalio.launcher.ui

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import java.lang.ref.WeakReference

/** The toolbar's search field: whether it shows, takes input and locks the list's scrolling. */
class SearchBar {

	private val scrollLocked = MutableLiveData(false)
	private val visible = MutableLiveData(false)
	private var enabled = true
	private var activity = WeakReference<HomeActivity>(null)

	fun scrollLocked(): LiveData<Boolean> = scrollLocked

	fun visible(): LiveData<Boolean> = visible

	fun attach(activity: HomeActivity) {
		this.activity = WeakReference(activity)
	}

	fun isEnabled(): Boolean = enabled

	/** Whether the search field shows. */
	val isRunning: Boolean get() = visible.value == true

	/** Whether the search field has the focus, so the keyboard shows for it. */
	val isKeyboardShown: Boolean get() = activity.get()?.findViewById<View>(R.id.toolbar_search_view)?.hasFocus() == true

	/** The search field gives up the focus. */
	fun cancel() = setFocused(false)

	fun setEnabled(enabled: Boolean) {
		this.enabled = enabled
	}

	fun setVisible(show: Boolean) {
		visible.value = show
	}

	fun setScrollLocked(locked: Boolean) {
		scrollLocked.value = locked
	}

	fun setFocused(focused: Boolean) {
		val view = activity.get()?.findViewById<View>(R.id.toolbar_search_view) ?: return
		if (focused) view.requestFocus() else view.clearFocus()
	}
}
