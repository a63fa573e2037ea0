/*
 * Shows the analytics consent choice and opens mail drafts: feedback with an empty body, and a
 * dump of launch records read from the database. Both mails go through compose, which starts a
 * SENDTO intent on a bare "mailto:" only when some activity resolves it, and otherwise shows the
 * activity-not-found message. The consent choice reaches the logger only through the dialog's OK
 * button.
 */
package dralalio.launcher.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import app.core.ErrorLogger
import app.core.EventLogger
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The analytics consent dialog and the mails the user sends from the launcher. */
object MailHelper {
    /** Asks whether analytics may be collected, with the current choice checked. */
    fun askConsent(logger: EventLogger, activity: Activity, isAgreed: Boolean) {
        val choices = arrayOf(activity.getString(R.string.analytics_consent_agree), activity.getString(R.string.analytics_consent_decline))
        // Tapping a choice only changes this local copy, so closing the dialog without OK leaves
        // the logged consent as it was.
        var agreed = isAgreed
        AlertDialog.Builder(activity)
            .setTitle(R.string.analytics_consent_title)
            .setSingleChoiceItems(choices, if (isAgreed) 0 else 1) { _, which -> agreed = which == 0 }
            .setPositiveButton(android.R.string.ok) { _, _ -> logger.updateAnalyticsConsent(agreed) }
            .show()
    }

    fun send(launcher: LauncherContext, activity: Activity) = compose(activity, activity.getString(R.string.mail_feedback_subject), "")

    /** Mails the launch history (time, item id, item type per line). */
    fun sendUsageDump(launcher: LauncherContext, activity: Activity) {
        launcher.launch {
            // The range from 0 to the current time takes every record. The query runs on
            // Dispatchers.IO, and compose runs after it returns, back in the coroutine's own
            // context.
            val records = withContext(Dispatchers.IO) { launcher.database.shortcutDao().query(0, System.currentTimeMillis()) }
            compose(activity, activity.getString(R.string.mail_usage_dump_subject), records.joinToString("\n") { "${it.rowId} ${it.payload.id} ${it.payload.infoId}" })
        }
    }

    private fun compose(activity: Activity, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
        else ErrorLogger.showActivityNotFound(activity)
    }
}
