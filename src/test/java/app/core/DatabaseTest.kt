/*
 * Writes and reads rows through the Room database that LauncherApplication opens. It also checks
 * that a file left at schema version 45 is migrated when DatabaseProvider opens it. Every DAO and
 * raw query call goes through background, which blocks the test until a worker thread returns the
 * result.
 */
package app.core

import android.database.sqlite.SQLiteDatabase
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.savesystem.sql.FeedItemRef
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    // Room refuses queries on the main thread, so DAO calls run on a worker.
    private fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun appAndHistoryRowsAreWrittenAndReadBack() {
        val db = LauncherApplication.from(context).database
        // Of the constructor's values only the 7 is checked, expected back as height; title and
        // subtitle are set as properties afterwards.
        val app = AppRecord(0, "com.example", "com.example.Main", 0L, 0, 7, 1L, 2L, 3L, 4L, 5, 6, 0, 0L)
        app.data = byteArrayOf(1)
        app.title = "Example"
        app.subtitle = "example"
        val (read, history) = background {
            db.appDao().insert(app)
            // The first argument, 1000, falls inside the 0..2000 range queried below, so exactly
            // one history row is expected and single() fails on any other count.
            db.shortcutDao().insert(SaveRecord(1000L, FeedItemRef(1, 5), 1L))
            db.appDao().getByPackageClassUser("com.example", "com.example.Main", 0L) to db.shortcutDao().query(0L, 2000L)
        }
        assertEquals("Example", read!!.title)
        assertEquals(7, read.height)
        assertEquals(FeedItemRef(1, 5), history.single().payload)
    }

    @Test
    fun version45FileIsMigratedOnOpen() {
        // The launcher opened its database when the process started; an older file takes its place.
        LauncherApplication.from(context).database.close()
        // Deleting the file under the launcher's database name means the next open finds only the
        // hand-built old schema.
        context.deleteDatabase("DataBase")
        val old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DataBase"), null)
        old.execSQL("CREATE TABLE App ('id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' INTEGER NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
        old.execSQL("CREATE TABLE Widget ('id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
        old.execSQL("INSERT INTO App VALUES (3, 'com.old', 'com.old.Main', 0, 0, x'01', 0, 1, 0, 0, 0, 'Old', 'old', 0, 0, 9, 0)")
        old.execSQL("INSERT INTO Widget VALUES (1, 'p', 'c', 0, 0, 11, 1, 1, 1, 'a', 'a', 0), (2, 'p', 'c', 0, 0, 12, 1, 1, 2, 'b', 'b', 0)")
        // Setting version writes SQLite's user_version, which Room reads as the file's schema
        // version when choosing the migrations to run.
        old.version = 45
        old.close()

        val db = DatabaseProvider.createDatabase(context)
        val (app, alignments) = background {
            // ORDER BY id lines the alignment list up with widget rows 1 and 2.
            val cursor = db.openHelper.readableDatabase.query("SELECT alignment FROM Widget ORDER BY id")
            val alignments = generateSequence { if (cursor.moveToNext()) cursor.getInt(0) else null }.toList()
            cursor.close()
            db.appDao().getById(3) to alignments
        }
        // The old alignments 1 and 2 are expected back as 0 and 1, and the 9 stored in the old
        // usage column is expected back as rating.
        assertEquals(listOf(0, 1), alignments)
        assertEquals(9, app!!.rating)
        // This instance is separate from the launcher's own, which was closed at the start, so it
        // is closed here on its own.
        db.close()
    }
}
