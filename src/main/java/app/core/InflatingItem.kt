/*
 * Base presenter for a HomeFeature that inflates the layout its subclass names and adds it to the
 * activity's root view.
 */
package app.core

import android.view.LayoutInflater
import android.view.ViewGroup
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.LayoutMetrics

abstract class InflatingItem<DM : HomeFeature>(
	launcher: LauncherContext,
	activity: HomeActivity,
	item: DM,
) : BaseReplyPresenter<DM>(launcher, activity, item), LayoutMetrics.Listener {

	protected val inflater: LayoutInflater = activity.layoutInflater
	protected val container: ViewGroup = activity.rootView

	fun inflateView(): ViewGroup {
		// Passing false lets the root supply layout params without attaching, so the view is added
		// exactly once, on the next line. The cast requires the layout's root to be a ViewGroup.
		val view = inflater.inflate(getLayoutId(), container, false)
		container.addView(view)
		return view as ViewGroup
	}

	protected abstract fun getLayoutId(): Int
}
