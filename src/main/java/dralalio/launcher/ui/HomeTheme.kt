package dralalio.launcher.ui

import android.graphics.drawable.GradientDrawable
import android.os.IBinder
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** The home activity's theme and the colours its toolbar, scrollbar and FAB take. */
class HomeTheme(private val launcher: LauncherContext) {

	class Colors(private val background: Int, private val foreground: Int, private val accent: Int) {
		fun background() = background
		fun foreground() = foreground
		fun accent() = accent
	}

	private val colors = MutableLiveData(Colors(
			ContextCompat.getColor(launcher.context, R.color.background_secondary),
			ContextCompat.getColor(launcher.context, R.color.on_background_secondary),
			ContextCompat.getColor(launcher.context, R.color.niagara_light_blue)))

	/** The home theme the wallpaper colours and the text and black-theme settings choose. */
	fun resId(): Int = launcher.themes.homeTheme

	fun colors(): LiveData<Colors> = colors

	/** An info card's background, in the toolbar's colour with rounded corners. */
	fun applyBackground(view: View) {
		val color = colors.value!!.background()
		view.background = GradientDrawable().apply {
			cornerRadius = view.resources.getDimension(R.dimen.mediumMargin)
			setColor(color)
		}
	}

	/** The round frame behind an info card's icon, in the accent colour. */
	fun bindIconFrame(view: View) {
		val color = colors.value!!.accent()
		view.background = GradientDrawable().apply {
			shape = GradientDrawable.OVAL
			setColor(color)
		}
	}

	/** The wallpaper follows the home window once it has a token. */
	fun setWindowToken(token: IBinder) {
		launcher.themes.setWallpaperOffsets(token)
	}
}
