package dralalio.launcher.core

import dralalio.launcher.savesystem.sql.DataBase

/**
 * Opens the database on the loading thread, so that its migrations and the first read of the
 * app table run there rather than on the main thread.
 */
class PreQueriedDb(val database: DataBase) {
    private val appsCursor = database.query("SELECT * FROM App", null).also { it.count }

    fun finishPreQuery() {
        appsCursor.close()
    }
}
