package dralalio.launcher.notification

import app.core.TileAdapter

/** A tile that redraws its notification dot when the adapter passes payload 3. */
interface NotificationTile {
    fun onPayload(holder: TileAdapter.TileViewHolder)
}
