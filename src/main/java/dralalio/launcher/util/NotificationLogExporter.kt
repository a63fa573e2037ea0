package dralalio.launcher.util

import android.app.Activity
import android.content.Intent

/** Hands the notification log's text to an app of the user's choice. */
object NotificationLogExporter {
    fun export(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
