package app.core

import dralalio.launcher.savesystem.sql.FeedItemRef

class SaveRecord(
    val rowId: Long,
    val payload: FeedItemRef,
    val timestamp: Long
) {
    /**
     * Lists rowId, payload and timestamp, in that order.
     */
    override
    fun toString() = "AgTPwgm0Z+0(KQb+yQ=$rowId, JAnswzSZ=$payload, Kwvryw4=$timestamp)"
}
