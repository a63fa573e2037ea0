/*
 * Keeps the list of info prompt cards for the home screen in step with device and app state, and
 * reports each show or hide to the HomePresenter through applyItem. refreshIfDue is the entry
 * point. When more than six hours have passed since the last rebuild, rebuildCards adds cards for
 * a fixed set of enabled types; otherwise pruneCards re-checks the cards already held. A card is
 * kept only while isCardEnabled holds for its type, and shouldShowCard decides whether an enabled
 * card is visible. refreshCard, also reached through updateCard, re-evaluates one type on demand.
 */
package dralalio.launcher.util

import android.text.format.DateUtils
import app.core.Alignment
import app.core.HomePresenter
import app.core.InfoPrompt
import app.core.ItemsProvider
import app.core.PromptType
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.weather.WeatherController

class HomeCardManager(private val launcher: LauncherContext, private val listener: HomePresenter) {
    // Minimum time between two full rebuilds of the card list
    private val refreshIntervalMs = 6 * DateUtils.HOUR_IN_MILLIS.toInt()
    /**
     * Starts at 0, so the first refreshIfDue call always rebuilds.
     */
    private var lastRefreshTime = 0L
    /**
     * One card per enabled type. rebuildCards and refreshCard add to it; pruneCards and
     * refreshCard remove from it.
     */
    private var cards: ArrayList<InfoPrompt> = ArrayList(0)

    private val context = launcher.context

    private fun rebuildCards() {
        // Candidates for a full rebuild. Other types, such as NOTIF_LISTENER_BROKEN or
        // ENTER_LOCATION, only get a card through refreshCard.
        val promptTypes = mutableListOf(
            PromptType.DEFAULT_LAUNCHER,
            PromptType.NOTIF_NO_PERMISSION,
            PromptType.NOTIF_ENABLE_DOTS,
            PromptType.MOST_USED_EXPLANATION,
            PromptType.UPDATE_LAUNCHER,
            PromptType.CHANGELOG_WIDGETS,
            PromptType.PURCHASE_FAILED,
            PromptType.PURCHASE_COMPLETE,
            PromptType.CHANGELOG_SHORTCUTS,
            PromptType.NO_FREE_WEATHER
        )
        // Walks backwards so that removeAt does not shift indexes not yet visited.
        for (i in promptTypes.lastIndex downTo 0) {
            if (!isCardEnabled(promptTypes[i])) promptTypes.removeAt(i)
        }
        // With no cards, the whole enabled set is built at once. Otherwise only missing types are
        // appended, and existing cards are neither re-evaluated nor removed here.
        if (cards.isEmpty()) {
            cards = ArrayList(promptTypes.size)
            for (item in promptTypes) {
                val card = InfoPrompt(launcher, this, item)
                val isShown = shouldShowCard(item)
                card.setShown(isShown)
                if (isShown) listener.applyItem(card, true)
                cards.add(card)
            }
        } else {
            for (item in promptTypes) {
                val card = InfoPrompt(launcher, this, item)
                // Membership relies on InfoPrompt equality between the fresh card and the held
                // ones.
                if (!cards.contains(card)) {
                    val isShown = shouldShowCard(item)
                    card.setShown(isShown)
                    if (isShown) listener.applyItem(card, true)
                    cards.add(card)
                }
            }
        }
    }

    /**
     * The when is exhaustive over PromptType, so every new enum value needs a branch here.
     */
    private fun isCardEnabled(item: PromptType): Boolean {
        return when (item) {
            PromptType.DEFAULT_LAUNCHER -> !PackageUtils.isDefaultLauncher(context)
            PromptType.NOTIF_NO_PERMISSION -> {
                val notificationAccess = launcher.notificationAccess
                notificationAccess.isEnabled && !notificationAccess.hasPermission
            }
            PromptType.NOTIF_ENABLE_DOTS -> {
                val notificationAccess = launcher.notificationAccess
                notificationAccess.isEnabled && !notificationAccess.dotsEnabled
            }
            // Enabled while the tutorial flag is absent or true and suggestions hold at least one
            // item.
            PromptType.MOST_USED_EXPLANATION -> launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true) && launcher.feeds.suggestions().items.isNotEmpty()
            PromptType.NOTIF_LISTENER_BROKEN -> FeatureFlags.isNotificationListenerSupported() && !launcher.notificationAccess.isListenerConnected
            PromptType.UPDATE_LAUNCHER -> UpdateChecker.shouldSkipUpdate(launcher.saveData)
            PromptType.CHANGELOG_WIDGETS -> {
                // Both changelog types read the same stored code against different thresholds.
                // With nothing stored, the default 381 is above both, so neither is enabled.
                val changelogVersion = launcher.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 381)
                changelogVersion < 138
            }
            PromptType.CHANGELOG_SHORTCUTS -> {
                val changelogVersion = launcher.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 381)
                changelogVersion < 157
            }
            PromptType.PURCHASE_FAILED -> launcher.purchaseTracker.hasFailed
            PromptType.PURCHASE_COMPLETE -> launcher.purchaseTracker.hasCompleted
            PromptType.NO_FREE_WEATHER -> false
            PromptType.ENTER_LOCATION -> WeatherController.isLocationRequired(launcher)
            PromptType.MEDIA_EXPLANATION -> launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            PromptType.NEW_YEAR -> false
            PromptType.NO_FAVORITES, PromptType.LONG_PRESS -> false
            PromptType.SESAME_PERMISSION_PROMPT -> launcher.sesame.shouldShowPermissionPrompt()
            PromptType.SESAME_PRO_PROMOTION -> launcher.sesame.shouldShowPromotion()
        }
    }

    /**
     * Disabled cards are hidden if visible, then dropped. Enabled cards call applyItem only when
     * shouldShowCard disagrees with the card's current state.
     */
    private fun pruneCards() {
        for (i in cards.lastIndex downTo 0) {
            val card = cards[i]
            val isEnabled = isCardEnabled(card.type)
            val isShown = shouldShowCard(card.type)
            if (isEnabled) {
                if (isShown != card.isShown()) {
                    card.setShown(isShown)
                    listener.applyItem(card, isShown)
                }
            } else {
                if (card.isShown()) listener.applyItem(card, false)
                cards.removeAt(i)
            }
        }
        // Releases the backing array once every card is gone.
        if (cards.isEmpty()) cards.trimToSize()
    }

    /**
     * Only meaningful for enabled cards. For MOST_USED_EXPLANATION every current item must be an
     * ItemsProvider, or the cast throws.
     */
    private fun shouldShowCard(type: PromptType): Boolean {
        return when (type) {
            PromptType.DEFAULT_LAUNCHER -> PackageUtils.shouldPromptDefaultLauncher(context)
            PromptType.NOTIF_ENABLE_DOTS -> launcher.notificationAccess.hasPermission
            PromptType.MOST_USED_EXPLANATION -> listener.items.any { (it as ItemsProvider).items == Alignment.MOST_USED }
            else -> true
        }
    }

    /**
     * The comparison is strict. A call exactly 21,600,000 ms after the last rebuild only prunes;
     * one millisecond later it rebuilds. The rebuild path does not prune.
     */
    fun refreshIfDue() {
        val now = System.currentTimeMillis()
        if (now > lastRefreshTime + refreshIntervalMs) {
            lastRefreshTime = now
            rebuildCards()

        } else if (cards.isNotEmpty()) {
            pruneCards()
        }
    }

    fun updateCard(card: InfoPrompt) {
        refreshCard(card.type)
    }

    fun refreshCard(type: PromptType) {
        val isEnabled = isCardEnabled(type)
        // A disabled type with no cards held needs no work.
        if (!isEnabled && cards.isEmpty()) return
        val isShown = shouldShowCard(type)
        // Only the first card of the given type is handled.
        val cardPos = cards.indexOfFirst { it.type == type }
        if (cardPos != -1) {
            val card = cards[cardPos]
            if (isEnabled) {
                if (card.isShown() != isShown) {
                    card.setShown(isShown)
                    listener.applyItem(cards[cardPos], isShown)
                }
            } else {
                cards.removeAt(cardPos)
                if (card.isShown()) listener.applyItem(card, false)
            }
        } else if (isEnabled) {
            val card = InfoPrompt(launcher, this, type)
            card.setShown(isShown)
            cards.add(card)
            if (isShown) listener.applyItem(card, true)
        }
    }
}
