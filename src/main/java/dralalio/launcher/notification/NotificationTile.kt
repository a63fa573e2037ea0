package dralalio.launcher.notification

import android.view.View
import app.core.TileAdapter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.NotificationKey

/**
 * An app tile that shows the app's notification dot (R.id.notification_dot in its layout). The
 * tile calls bindDot when it binds; when the app's notifications change, NotificationStore has the
 * adapter pass payload 3, which redraws only the dot.
 */
interface NotificationTile {
    /** The app whose notifications the dot stands for. */
    val notificationKey: NotificationKey?

    fun onPayload(holder: TileAdapter.TileViewHolder) = bindDot(holder)

    /** Shows the dot while the app has notifications and dots are on. */
    fun bindDot(holder: TileAdapter.TileViewHolder) {
        val dot = holder.itemView.findViewById<View>(R.id.notification_dot) ?: return
        val key = notificationKey
        val store = LauncherApplication.from(holder.itemView.context).notificationStore
        dot.visibility = if (key != null && store.hasNotifications(key)) View.VISIBLE else View.GONE
    }
}
