package dralalio.launcher.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Whether the home window is the resumed one: `setCurrent()` marks it, `setCurrent(null)` clears it. */
class WindowFocusState {

	private val current = MutableLiveData(false)

	fun current(): LiveData<Boolean> = current

	fun isCurrent(): Boolean = current.value == true

	fun setCurrent(resumed: Any? = Unit) {
		current.value = resumed != null
	}
}
