package app.core

import dralalio.launcher.core.LauncherContext

class MediaScreen(lhk: LauncherContext) : SelectItemScreen(
    lhk,
    ActionType.MEDIA,
    lhk.getRegistry().getMedia().label,
    true
) {
    override fun submitItems(items: List<FeedItem>) {
        scope.getRegistry().getMedia().replaceAll(items)
        scope.getScreen().notifyChanged()
    }

    /**
     * Opens the launch settings every time it is called, besides reporting multi-select.
     */
    override fun isMultiSelect(): Boolean {
        openSettings(scope.getActivity(), SettingsAction.LAUNCH_SETTINGS)
        return true
    }

    // the passed items are ignored; only repository entries of kind 10 are listed
    override fun sortAndLimit(items: List<FeedItem>): List<FeedItem> =
        scope.getAppRepository().getItems().filter {
            it.kind == 10
        }
}
