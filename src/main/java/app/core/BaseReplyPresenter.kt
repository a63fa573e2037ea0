package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

/**
 * What a [HomeFeature] shows on the [HomeActivity] while it is the current one: made by
 * [HomeFeature.createItem] and held as HomeActivity.screenHandle by [PlaybackHolder].
 */
abstract class BaseReplyPresenter<DM : HomeFeature>(
	protected val launcher: LauncherContext,
	protected val activity: HomeActivity,
	val model: DM
) {
	val feature: DM get() = model

	/** Drops the feature from the holder, whose observer then dismisses this presenter. */
	fun close() {
		launcher.playbackHolder().release(false)
	}

	open fun dismiss() {
		hidePanel()
		onDestroy()
	}

	/** The activity is going away: release without hiding. */
	fun cancel() = onDestroy()

	/** The same feature was set again. */
	open fun refresh() {}

	open fun hidePanel() {}

	open fun bindAdapter() {}

	open fun onPause() {}

	open fun onDestroy() {}
}
