package app.core

import android.text.format.DateUtils
import android.view.View
import com.google.android.material.chip.Chip
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The rows of the app actions popup: the app's notifications first, then its actions (without
 * either, the empty-state row), shown through [adapter]. A notification row is dismissed by a
 * swipe and opens its target on a tap.
 */
class NotificationRepository(private val launcher: LauncherContext, private val actions: List<ActionInfo>) {
	val adapter = TileAdapter(launcher)
	private var notifications: List<NotificationItem> = emptyList()

	init {
		refresh()
	}

	/** Loads the actions' icons off the main thread, then shows them. */
	fun prefetch() {
		launcher.launch {
			withContext(Dispatchers.IO) {
				for (action in actions) if (action.info.getIcon() == null) action.info.setIcon(action.info.loadIcon())
			}
			refresh()
		}
	}

	fun update(list: List<NotificationItem>) {
		notifications = list
		refresh()
	}

	/** Puts [item] first, in place of an older row of the same notification. */
	fun add(item: NotificationItem) {
		val key = item.replyInput.notification?.key
		notifications = listOf(item) + notifications.filter { it.replyInput.notification?.key != key }
		refresh()
	}

	/** Whether no reply is on its way. */
	fun isIdle() = notifications.none { it.replyInput.isPending() }

	fun scrollToPosition(position: Int) {
		launcher.homeActivity.searchController.recyclerView.scrollToPosition(position)
	}

	private fun refresh() {
		adapter.submitTiles((notifications.map { NotificationRow(it) } + actions).ifEmpty { listOf(ActionsEmptyStateItem(launcher)) })
	}

	private inner class NotificationRow(val item: NotificationItem) : Tile(launcher, 5, item.replyInput.notification?.key.hashCode().toLong()) {
		// Swipes both ways dismiss
		override val columnSpan = 3

		override fun onLayout(holder: TileAdapter.TileViewHolder) {
			val notificationHolder = holder as? TileAdapter.ActionsNotificationViewHolder ?: return
			val notification = item.replyInput.notification ?: return
			val pm = context.packageManager
			notificationHolder.appNameText.text = try {
				pm.getApplicationLabel(pm.getApplicationInfo(notification.sbn.packageName, 0))
			} catch (e: Exception) {
				notification.sbn.packageName
			}
			notificationHolder.timeText.text = DateUtils.getRelativeTimeSpanString(notification.sbn.postTime)
			notificationHolder.headerText.text = notification.title
			notificationHolder.contentText.text = notification.text
			notificationHolder.smallImageView.setImageIcon(notification.notification.smallIcon)
			notificationHolder.iconImageView?.setImageDrawable(item.replyInput.loadArtwork() ?: pm.getApplicationIcon(notification.sbn.packageName))
			notificationHolder.bigPictureView.visibility = View.GONE
			notificationHolder.chipGroup.removeAllViews()
			for (action in item.actions.filterIsInstance<ActionInfo>()) {
				notificationHolder.chipGroup.addView(Chip(notificationHolder.chipGroup.context).apply {
					text = action.title
					setOnClickListener { action.onClick(holder, it) }
				})
			}
		}

		override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
			if (item.replyInput.consumeClick(view)) launcher.actionsManager.closeActions()
		}

		override fun onSwiped(position: Int, direction: Int) {
			item.setActive(false)
			update(notifications - item)
		}
	}
}
