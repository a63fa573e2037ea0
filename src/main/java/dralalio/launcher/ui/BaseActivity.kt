package dralalio.launcher.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base of the launcher's activities: lays the window out behind the system bars (plus the
 * subclass's [layoutFlags]) and is a coroutine scope cancelled with the activity.
 */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

	/** Extra system UI flags of this activity; subclasses override either name. */
	open fun getFlags(): Int = 0

	open fun layoutFlags(): Int = getFlags()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or layoutFlags()
	}

	override fun onDestroy() {
		super.onDestroy()
		cancel()
	}

	/** Hides or shows the status bar above the activity. */
	fun setToolbarHidden(hidden: Boolean) {
		if (hidden) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		}
	}

	/** Gives the scrims the heights of the status bar and the navigation bar. */
	fun updateScrimHeights(top: View, bottom: View) {
		top.layoutParams = top.layoutParams.apply { height = systemDimen("status_bar_height") }
		bottom.layoutParams = bottom.layoutParams.apply { height = systemDimen("navigation_bar_height") }
	}

	private fun systemDimen(name: String): Int {
		val id = resources.getIdentifier(name, "dimen", "android")
		return if (id != 0) resources.getDimensionPixelSize(id) else 0
	}
}
