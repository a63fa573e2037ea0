/*
 * Maps each DialogType to the dialog or screen it opens on an activity. The instance method always
 * targets the launcher's home activity, while the companion function takes any activity and finds
 * the launcher through it. Each call builds a ShowAccessCancellationAction on the preferences, but
 * only the two notification dialogs use it. The changelog dialog writes a preference and then asks
 * the card manager to refresh its card.
 */
package app.core

import android.app.Activity
import androidx.core.content.edit
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.notification.NotificationDialogs
import dralalio.launcher.notification.ShowAccessCancellationAction
import dralalio.launcher.purchase.ui.PurchaseProActivity

/** The dialogs and screens an info card or a screen asks the home activity to open. */
enum class DialogType {
    SHOW_NOTIFICATION_DOTS_DIALOG,
    SHOW_NOTIFICATIONS_BROKEN_DIALOG,
    SHOW_LONG_PRESS_DIALOG,
    LAUNCH_CHANGELOG,
    LAUNCH_PRO_UPGRADE,
    OPEN_LOCATION_CHOOSER,
    SHOW_ADD_TO_FAVORITES_NO_FAVORITES_DIALOG,
    SHOW_ADD_TO_FAVORITES_TOO_MANY_FAVORITES_DIALOG
}

/** Opens a [DialogType] on the home activity. */
class DialogHelper(private val launcher: dralalio.launcher.core.LauncherContext) {

    fun show(type: DialogType) = showDialog(launcher.homeActivity, type)

    companion object {
        fun showDialog(activity: Activity, type: DialogType) {
            val launcher = LauncherApplication.from(activity)
            val action = ShowAccessCancellationAction(launcher.preferences)
            when (type) {
                DialogType.SHOW_NOTIFICATION_DOTS_DIALOG -> NotificationDialogs.showEnableBadging(action, launcher, activity)
                DialogType.SHOW_NOTIFICATIONS_BROKEN_DIALOG -> NotificationDialogs.showListenerBroken(action, launcher, activity)
                // A tutorial dialog with a single positive button and no action, so pressing it
                // only closes the dialog.
                DialogType.SHOW_LONG_PRESS_DIALOG -> MaterialDialog(activity).show {
                    message(R.string.tutorial_long_press_text)
                    positiveButton(R.string.tutorial_long_press_positive)
                }
                DialogType.LAUNCH_CHANGELOG -> MaterialDialog(activity).show {
                    message(R.string.changelog_widgets_summary)
                    positiveButton(android.R.string.ok) {
                        // Seen: the widgets changelog card is enabled below version code 138.
                        launcher.preferences.edit { putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 138) }
                        // Runs after the version code is written, so the refreshed card sees the
                        // new value. Nothing happens when there is no card manager.
                        launcher.notificationAccess().cardManager()?.refreshCard(PromptType.CHANGELOG_WIDGETS)
                    }
                }
                DialogType.LAUNCH_PRO_UPGRADE -> PurchaseProActivity.start(launcher, activity)
                // Nothing opens when there is no weather controller.
                DialogType.OPEN_LOCATION_CHOOSER -> launcher.glanceController.weatherController?.openLocationChooser(activity)
                // Both favorites warnings are plain messages with an OK button that does nothing
                // else.
                DialogType.SHOW_ADD_TO_FAVORITES_NO_FAVORITES_DIALOG -> MaterialDialog(activity).show {
                    message(R.string.add_favorites_none_selected)
                    positiveButton(android.R.string.ok)
                }
                DialogType.SHOW_ADD_TO_FAVORITES_TOO_MANY_FAVORITES_DIALOG -> MaterialDialog(activity).show {
                    message(R.string.add_favorites_too_many)
                    positiveButton(android.R.string.ok)
                }
            }
        }
    }
}
