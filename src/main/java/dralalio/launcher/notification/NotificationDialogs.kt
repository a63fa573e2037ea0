/*
 * Builds the notification dialogs a launcher activity shows. One shows the latest notification log
 * with an export button, and three are prompts about missing access, disabled badging and a broken
 * listener. Each prompt's cancel button leads to one shared follow-up dialog, which asks whether
 * to stop asking and is skipped when the action says not to show it. The same
 * ShowAccessCancellationAction and LauncherContext are passed through so that follow-up can toggle
 * the action and the launcher's access state. Work happens only in button callbacks, after the
 * user taps.
 */
package dralalio.launcher.notification

import android.app.Activity
import android.content.Context
import android.os.Build
import common.DialogBuilder
import common.ErrorLogger
import app.core.PromptType
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.NotificationLogExporter

object NotificationDialogs
{
    fun showNotificationLog(launcher: LauncherContext, activity: Activity)
    {
        // latest() can return null when no log exists. In that case a generic error is shown using
        // the launcher's context, and no dialog opens.
        val log = launcher.notificationHistory().latest()

        if (log == null) {
            ErrorLogger.showUnknownError(launcher.context())
            return
        }

        // The text is read once, so the exporter receives exactly the string the dialog displays.
        val text = log.text()

        val dialog = DialogBuilder(activity)
        dialog.title(R.string.dialog_notif_log_title)
        dialog.message(null, text)
        dialog.positiveButton(R.string.dialog_notif_log_button_positive) { NotificationLogExporter.export(activity, text) }
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    fun showMissingAccess(
            action: ShowAccessCancellationAction,
            launcher: LauncherContext,
            activity: Activity
    )
    {
        val dialog = DialogBuilder(activity)
        dialog.title(R.string.title_missing_notification_access)
        dialog.icon(R.mipmap.ic_launcher)
        // Two strings are joined through the concatenation_double_newline format, and the
        // explanation string is filled with the untranslated app name.
        dialog.message(null, activity.getString(
                R.string.concatenation_double_newline,
                activity.getString(R.string.notification_access_explanation, activity.getText(R.string.app_name_untranslated)),
                activity.getString(R.string.notification_access_note)
        ))
        // The action and the launcher's access flag are both set to enabled on the tap itself,
        // before settings open, whatever the user then does there.
        dialog.positiveButton(R.string.title_change_settings) {
            action.setEnabled(true)
            ShowAccessCancellationAction.openAccessSettings(activity)
            launcher.notificationAccess().setEnabled(true)
        }
        dialog.negativeButton(android.R.string.cancel) {
            showAccessCancellation(action, launcher, activity)
        }
        dialog.show()
    }

    fun showEnableBadging(
            action: ShowAccessCancellationAction,
            launcher: LauncherContext,
            activity: Activity
    )
    {
        val dialog = DialogBuilder(activity)
        dialog.title(R.string.notification_dots_enable_title_short)
        dialog.message(R.string.notification_dots_enable_text)
        dialog.positiveButton(R.string.title_change_settings) {
            ShowAccessCancellationAction.openBadgingSettings(activity)
            // Among the three prompts, this positive button is the only one that logs an event.
            launcher.notificationAccess().logEvent("notif_badging_dialog_positive")
        }
        dialog.negativeButton(android.R.string.cancel) {
            showAccessCancellation(action, launcher, activity)
        }
        dialog.show()
    }

    fun showListenerBroken(
            action: ShowAccessCancellationAction,
            launcher: LauncherContext,
            activity: Activity
    )
    {
        val dialog = DialogBuilder(activity)
        dialog.title(R.string.dialog_notifications_broken_title)

        // The URL is computed once, so the inline link and the positive button open the same page.
        val url = DontKillMyAppLinks.link(activity)

        // The message is HTML made of the explanation, an anchor showing the site's domain, and
        // the restart hint in parentheses, joined by <br>. The html block opens the URL in a
        // browser when the link is used, then dismisses the dialog.
        dialog.message(
                null,
                activity.getString(R.string.dialog_notifications_broken_text_explanation) + "<br>"
                        + activity.getString(
                        R.string.dialog_notifications_broken_text_link,
                        "<a href=\"$url\">dontkillmyapp.com</a>",
                        activity.getString(R.string.app_name_untranslated_no_debug_tag)
                ) + "<br>(" + activity.getString(R.string.dialog_notifications_broken_text_restart) + ")"
        ) {
            html {
                BrowserLauncher.open(dialog.context, url)
                dialog.dismiss()
            }
        }
        dialog.positiveButton(R.string.dialog_notifications_broken_button_link) {
            BrowserLauncher.open(dialog.context, url)
        }
        dialog.negativeButton(android.R.string.cancel) {
            showAccessCancellation(action, launcher, activity)
        }
        dialog.show()
    }

    // All three prompts reach this from their cancel button. When action.shouldShow() is false it
    // returns without a dialog, so cancelling just closes the prompt.
    private fun showAccessCancellation(
            action: ShowAccessCancellationAction,
            launcher: LauncherContext,
            activity: Activity
    )
    {
        if (!action.shouldShow())
            return

        val dialog = DialogBuilder(activity)
        dialog.title(R.string.notification_access_cancellation_title)
        dialog.message(R.string.notification_access_cancellation_text)
        // This button calls disable() on notification access. It leaves the action and the prompt
        // cards untouched.
        dialog.positiveButton(R.string.notification_access_cancellation_negative) {
            launcher.notificationAccess().disable()
        }
        dialog.negativeButton(R.string.notification_access_cancellation_positive) {
            // Declining turns the action off and marks access disabled, then refreshes all three
            // notification prompt cards.
            action.setEnabled(false)
            launcher.notificationAccess().setEnabled(false)

            launcher.settings().notificationAccess().cardManager().apply {
                refreshCard(PromptType.NOTIF_NO_PERMISSION)
                refreshCard(PromptType.NOTIF_ENABLE_DOTS)
                refreshCard(PromptType.NOTIF_LISTENER_BROKEN)
            }
        }
        dialog.show()
    }

    object DontKillMyAppLinks
    {
        // Vendor page for known manufacturers, the general page otherwise.
        fun link(context: Context): String
        {
            val manufacturers = arrayOf("huawei", "samsung", "oneplus", "xiaomi", "meizu",
                    "asus", "wiko", "lenovo", "oppo", "nokia", "sony", "google", "htc")

            // The manufacturer name is lower-cased before the exact-match list lookup, so a listed
            // vendor reported in capitals still gets its own page. An unlisted vendor falls back
            // to the general page.
            val manufacturer = Build.MANUFACTURER.lowercase()
            return "https://dontkillmyapp.com/" + if (manufacturer in manufacturers) manufacturer else "general"
        }
    }
}
