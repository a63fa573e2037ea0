package app.core

import android.content.Context
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.HomeCardManager
import dralalio.launcher.util.ItemIds
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.UpdateChecker

/**
 * One home-screen tile per PromptType. The constructor fills the base item's id, title and icon
 * from companion lookups keyed on the type before any instance field exists, and passes 3 as the
 * second BaseItem argument. The listener may be null, and every refresh or update call after a
 * click is then skipped.
 */
class InfoPrompt(
        launcher: LauncherContext,
        private val listener: HomeCardManager?,
        val type: PromptType)
    : BaseItem(launcher, 3, ItemIds.idOf(type), getTitle(launcher.context, type),
               ColorResolver.getDrawable(launcher.context, getIconRes(type))),
        ItemsProvider {

    /**
     * Starts false, so a new prompt counts as shown. isShown and setShown are inverse views of
     * this flag: setShown(false) sets dismissed to true.
     */
    var dismissed = false

    fun isShown() = !dismissed

    fun setShown(shown: Boolean) {
        dismissed = !shown
    }
    /**
     * Only MOST_USED_EXPLANATION gets MOST_USED_INFO and every other type gets INFO. This fixed
     * value is what items returns.
     */
    private val infoType: Alignment = run {
        if (type == PromptType.MOST_USED_EXPLANATION) {
            Alignment.MOST_USED_INFO
        } else {
            Alignment.INFO
        }
    }

    /**
     * Resolved once at construction. A resource id of 0 maps to null, and bind reads that null as
     * "no button" and hides the action text.
     */
    private val infoText: CharSequence? = getButtonTextRes(type).let {
        if (it == 0) {
            null
        } else {
            context.resources.getString(it)
        }
    }

    /**
     * Runs the base click handling first, then dispatches on type. Branches that write a
     * preference do so before calling listener.updateCard, so the card manager reads the new value
     * when it rebuilds. The other branches open a dialog, settings or another screen and leave
     * preferences alone.
     */
    override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
        super.onClick(itemHolder, view)
        when (type) {
            PromptType.DEFAULT_LAUNCHER -> {
                PackageUtils.openHomeSettings(owner)
                // This is the only branch that calls refreshCard instead of updateCard, directly
                // after opening the home settings.
                listener?.refreshCard(PromptType.DEFAULT_LAUNCHER)
            }
            PromptType.NOTIF_NO_PERMISSION -> owner.notificationListener.requestAccess()
            PromptType.NOTIF_ENABLE_DOTS -> owner.dialogHelper.show(DialogType.SHOW_NOTIFICATION_DOTS_DIALOG)
            PromptType.MOST_USED_EXPLANATION -> {
                // Clearing this flag before updateCard means the listener sees false for the
                // most-used tutorial when it re-evaluates the card.
                owner.prefs.edit { putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", false) }
                listener?.updateCard(this)
            }
            PromptType.NO_FAVORITES -> owner.adapterFactory.show(AddToFavoritesPreference(owner, null))
            PromptType.UPDATE_LAUNCHER -> {
                // The update branch notifies no listener, so the card stays as it is after the
                // page opens.
                UpdateChecker.openUpdatePage(owner, view)
            }
            PromptType.NOTIF_LISTENER_BROKEN -> owner.dialogHelper.show(DialogType.SHOW_NOTIFICATIONS_BROKEN_DIALOG)
            PromptType.LONG_PRESS -> owner.dialogHelper.show(DialogType.SHOW_LONG_PRESS_DIALOG)
            PromptType.CHANGELOG_WIDGETS -> owner.dialogHelper.show(DialogType.LAUNCH_CHANGELOG)
            PromptType.PURCHASE_FAILED, PromptType.PURCHASE_COMPLETE -> owner.dialogHelper.show(DialogType.LAUNCH_PRO_UPGRADE)
            PromptType.ENTER_LOCATION -> owner.dialogHelper.show(DialogType.OPEN_LOCATION_CHOOSER)
            PromptType.MEDIA_EXPLANATION -> {
                owner.prefs.edit { putBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", false) }
                listener?.updateCard(this)
            }
            PromptType.CHANGELOG_SHORTCUTS -> {
                BrowserLauncher.open(context, "https://blog.example/shortcuts", view)
                // Order here is browser first, then the stored version code, then updateCard, so
                // the card update sees the written value.
                owner.prefs.edit {
                    putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 157)
                }
                listener?.updateCard(this)
            }
            PromptType.NO_FREE_WEATHER -> {
                BrowserLauncher.open(context, "https://tracker.example/tickets/1016", view)
                // Weather is switched off after the page opens, and the listener is then told to
                // update this card.
                owner.prefs.edit {
                    putBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
                }
                listener?.updateCard(this)
            }
            PromptType.NEW_YEAR -> {
                // The playback holder's current item is replaced before the flag is cleared and
                // the card updated.
                owner.playbackHolder().setCurrent(HomeItemFactory(owner))
                owner.prefs.edit {
                    putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", false)
                }
                listener?.updateCard(this)
            }
            // Both Sesame types share one branch: they switch to a HomeTabFactory and write no
            // preference or listener call.
            PromptType.SESAME_PERMISSION_PROMPT, PromptType.SESAME_PRO_PROMOTION -> {
                owner.playbackHolder().setCurrent(HomeTabFactory(owner))
            }
        }
    }

    override val items get() = infoType

    /**
     * Returns the ordinal of the type, e.g. the third declared PromptType gives 2.
     */
    override val itemCount get() = type.ordinal

    /**
     * Equality depends only on type, so two prompts of one type with different listeners or
     * dismissed states compare equal.
     */
    override fun equals(other: Any?) = other is InfoPrompt && other.type == type

    /**
     * Combines the base hash with the ordinal, e.g. a base hash of 10 and ordinal 2 give 31*10+2 =
     * 312.
     */
    override fun hashCode() = 31 * super.hashCode() + type.ordinal

    /**
     * The holder must be an InfoViewHolder. Any other holder throws IllegalArgumentException
     * naming it, and super.bind has already run by then.
     */
    override fun bind(holder: TileAdapter.TileViewHolder) {
        super.bind(holder)
        val actionHolder = holder as? TileAdapter.InfoViewHolder
                ?: throw IllegalArgumentException("Failed requirement for $holder")
        actionHolder.headerTextView.text = title
        actionHolder.iconImageView.setImageDrawable(icon)

        // The action text is only shown when this prompt has a button label
        val hasButtonText = infoText != null
        // GONE rather than INVISIBLE, so the layout collapses the space when there is no button
        // label.
        actionHolder.actionText.visibility = if (hasButtonText) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Text is written only when present. A recycled holder keeps its old text, but it is
        // hidden by the GONE above.
        if (hasButtonText) {
            actionHolder.actionText.text = infoText
        }
    }

    override fun toString() = "BAnswzWOWg{JAnswymkY=$type}"

    /**
     * Holds three lookups from type to icon, button label and title. They live here because the
     * constructor calls them before the object exists. Each is a when expression over the enum, so
     * a new PromptType compiles only once all three have a branch for it.
     */
    companion object PromptResources {

        private fun getIconRes(type: PromptType): Int {
            return when (type) {
                PromptType.DEFAULT_LAUNCHER -> R.drawable.ic_outline_home_24dp
                // Both notification-access problems share one icon.
                PromptType.NOTIF_NO_PERMISSION, PromptType.NOTIF_LISTENER_BROKEN -> R.drawable.ic_outline_message_24px
                PromptType.NOTIF_ENABLE_DOTS -> R.drawable.ic_outline_switch_on_24dp
                PromptType.MOST_USED_EXPLANATION -> R.drawable.ic_outline_clock_24dp
                PromptType.NO_FAVORITES -> R.drawable.ic_round_star_border_24px
                PromptType.UPDATE_LAUNCHER -> R.drawable.ic_outline_get_app_24px
                PromptType.ENTER_LOCATION -> R.drawable.ic_outline_location_on_24px
                PromptType.LONG_PRESS -> R.drawable.ic_outline_touch_app_24px
                PromptType.CHANGELOG_WIDGETS -> R.drawable.ic_outline_fiber_new_24px
                PromptType.PURCHASE_FAILED -> R.drawable.ic_error_outline_24px
                PromptType.PURCHASE_COMPLETE -> R.drawable.ic_outline_niagara
                PromptType.MEDIA_EXPLANATION -> R.drawable.ic_outline_music_note_24px
                PromptType.CHANGELOG_SHORTCUTS -> R.drawable.ic_baseline_link_24px
                PromptType.NO_FREE_WEATHER -> R.drawable.ic_info_outline_white_24dp
                PromptType.NEW_YEAR -> R.drawable.ic_fireworks_24dp
                PromptType.SESAME_PRO_PROMOTION, PromptType.SESAME_PERMISSION_PROMPT -> R.drawable.ic_outline_sesame_24dp
            }
        }

        private fun getButtonTextRes(type: PromptType): Int {
            return when (type) {
                // These eight types all use the platform's stock OK label.
                PromptType.DEFAULT_LAUNCHER,
                PromptType.MOST_USED_EXPLANATION,
                PromptType.CHANGELOG_WIDGETS,
                PromptType.PURCHASE_FAILED,
                PromptType.PURCHASE_COMPLETE,
                PromptType.NO_FAVORITES,
                PromptType.MEDIA_EXPLANATION,
                PromptType.ENTER_LOCATION -> android.R.string.ok
                PromptType.LONG_PRESS -> R.string.tutorial_long_press_positive
                PromptType.NOTIF_LISTENER_BROKEN -> R.string.dialog_notifications_broken_info_button
                PromptType.NOTIF_ENABLE_DOTS -> R.string.notification_dots_enable_button_info
                PromptType.NOTIF_NO_PERMISSION -> R.string.notification_access_positive
                PromptType.UPDATE_LAUNCHER -> R.string.update_prompt_positive
                // Four types share the same button label.
                PromptType.CHANGELOG_SHORTCUTS,
                PromptType.NEW_YEAR,
                PromptType.SESAME_PERMISSION_PROMPT,
                PromptType.SESAME_PRO_PROMOTION -> R.string.button_more
                PromptType.NO_FREE_WEATHER -> R.string.pref_weather_warning_summary
            }
        }

        /**
         * DEFAULT_LAUNCHER and UPDATE_LAUNCHER return early from inside the argument with a format
         * resource filled with the untranslated app name. Every other branch yields a resource id
         * for the outer getString.
         */
        private fun getTitle(context: Context, type: PromptType): CharSequence {
            return context.resources.getString(when (type) {
                PromptType.DEFAULT_LAUNCHER -> return String.format(context.resources.getString(R.string.whichHomeApplicationNamed), context.getString(R.string.app_name_untranslated))
                PromptType.NOTIF_NO_PERMISSION -> R.string.title_missing_notification_access
                PromptType.NOTIF_ENABLE_DOTS -> R.string.notification_dots_enable_title_long
                PromptType.MOST_USED_EXPLANATION -> R.string.tutorial_recently_used
                PromptType.NO_FAVORITES -> R.string.tutorial_no_favorites
                PromptType.UPDATE_LAUNCHER -> return String.format(context.resources.getString(R.string.update_prompt_title), context.getString(R.string.app_name_untranslated))
                PromptType.NOTIF_LISTENER_BROKEN -> R.string.dialog_notifications_broken_title
                PromptType.LONG_PRESS -> R.string.tutorial_long_press_text
                PromptType.CHANGELOG_WIDGETS -> R.string.changelog_widgets_summary
                PromptType.PURCHASE_FAILED -> R.string.purchase_failed
                PromptType.PURCHASE_COMPLETE -> R.string.purchase_verification_complete
                PromptType.ENTER_LOCATION -> R.string.weather_enter_location
                PromptType.MEDIA_EXPLANATION -> R.string.tutorial_music
                PromptType.CHANGELOG_SHORTCUTS -> R.string.changelog_shortcuts
                PromptType.NO_FREE_WEATHER -> R.string.pref_weather_warning
                PromptType.NEW_YEAR -> R.string.dialog_usage_title
                PromptType.SESAME_PRO_PROMOTION -> R.string.sesame_pro_promotion_title
                PromptType.SESAME_PERMISSION_PROMPT -> R.string.sesame_integration_enable
            })
        }
    }
}
