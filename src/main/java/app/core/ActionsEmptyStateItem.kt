/*
 * Backs a list item that, when bound, turns on the launcher's notification-based actions or asks
 * for notification access, and shows header text that matches that access state. Both bind and
 * bindEmptyText read the same notificationSettings through two checks: whether access is available
 * and whether notifications are enabled.
 */
package app.core

import android.view.View
import app.core.TileAdapter.SectionHeaderViewHolder
import app.core.TileAdapter.TileViewHolder as ItemHolder
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationSettings

class ActionsEmptyStateItem(context: LauncherContext) :
    BaseListItem(
        context,
        13, ITEM_ID
    ), EmptyStateItem {

    override val emptyState: ItemState
        get() = ItemState.EMPTY_STATE

    /**
     * On top of the base binding, this enables notifications and expands the actions section only
     * when access exists but notifications are off. Without access it requests permission instead,
     * and when notifications are already enabled it does nothing more.
     */
    override fun bind(holder: ItemHolder, view: View) {
        super.bind(holder, view)
        // Turn notifications on if access is granted, otherwise ask for access
        with (launcherContext.notificationSettings) {
            if (isAvailable()) {
                if (!isEnabled()) {
                    setEnabled(true)
                    launcherContext.actionsManager.setExpanded()
                }
            } else {
                requestPermission()
            }
        }
    }

    override val columnSpan: Int
        get() = 0


    override fun bindEmptyText(holder: ItemHolder) {
        require(holder is SectionHeaderViewHolder)
        val textRes = with (launcherContext.notificationSettings) {
            if (isAvailable()) {
                if (isEnabled()) {
                    R.string.actions_empty_state
                } else {
                    R.string.actions_empty_state_notifications_disabled
                }
            } else {
                R.string.actions_empty_state_permission_denied
            }
        }
        holder.headerTextView.setText(textRes)
    }

    companion object {
        private const val ITEM_ID = 34359738370L
    }
}
