/*
 * Runs a popup over the home screen that lists an item's actions and, when a notification is
 * selected, shows an inline reply box. The constructor connects views borrowed from the activity's
 * search controller to the model: it observes the selected notification and the progress flag,
 * gives the list its adapter and swipe helper, and sets the send, edit, clear-all and dismiss
 * handlers. The reply container's first layout pass starts a reveal from the model's anchor point,
 * and later passes move the container to a new vertical offset. hidePanel saves any unsent draft,
 * fades the root out and removes what init set up.
 */
package app.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.imported.ElasticDragDismissFrameLayout.ElasticDragListener
import dralalio.launcher.notification.LauncherNotification
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.AnimationEndListener
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.ViewAnimations
import dralalio.launcher.util.getAttributeData
import dralalio.launcher.util.getDimension

/**
 * The panel is its own drag, layout-change, text and metrics listener, so hidePanel can remove
 * each registration made in init by passing this same instance.
 */
class ReplyPanel(launcher: LauncherContext, activity: HomeActivity, model: ActionsDialogModel) : BaseReplyPresenter<ActionsDialogModel>(launcher, activity, model), ElasticDragListener, View.OnLayoutChangeListener, TextWatcher, LayoutMetrics.Listener {
    /**
     * These views are looked up once from the search controller's root, which this panel shares
     * and does not inflate, so hidePanel has to clear the listeners and adapter set here.
     */
    private val rootView = activity.searchController.rootView
    private val replyContainer: MaxLayout = activity.searchController.dialog
    private val dragLayout = rootView.findViewById<ElasticDragDismissFrameLayout>(R.id.elastic_drag_layout)
    private val headerText = rootView.findViewById<TextView>(R.id.header_text_view)
    private val recyclerView = activity.searchController.recyclerView
    private val editView = rootView.findViewById<View>(R.id.edit_view)
    private val clearAllView = rootView.findViewById<View>(R.id.clear_all_view)
    private val replyBox = rootView.findViewById<View>(R.id.reply_box)
    private val replyGroup = rootView.findViewById<View>(R.id.reply_group)
    private val sendButton = rootView.findViewById<AppCompatImageView>(R.id.reply_button_send)
    private val replyEditText = activity.searchController.replyEditText
    private val dismissView = rootView.findViewById<DismissView>(R.id.dismiss_view)
    /**
     * Keeps the unsent reply text while the reply group is hidden; submitReply clears it through
     * the same actionsManager.
     */
    private val draftStore = launcher.actionsManager
    /**
     * Assigned in init and detached from the list only at the end of the hide fade.
     */
    private val itemTouchHelper: ItemTouchHelper

    /**
     * Set by the first layout change, so the reveal runs once; later layout changes only move the
     * container.
     */
    private var isEntered = false

    // Clear all gives way while a reply is on its way.
    private val clearAllVisibilityCallback: (Boolean) -> Unit = { setClearAllViewVisible(!it) }
    /**
     * Held in fields so the observe calls in init and the removeObserver calls in hidePanel refer
     * to the same callbacks.
     */
    private val notificationCallback: (LauncherNotification?) -> Unit = { updateNotificationView(it) }

    /**
     * True while the reveal animator runs; layout changes in that window move the container to its
     * new Y at once instead of sliding it.
     */
    private var instantLayout = false

    init {
        launcher.layoutMetrics.addListener(this, true)
        dragLayout.addListener(this)

        model.selectedNotification.observeForever(LiveDataObserverAdapter(notificationCallback))

        val args = model.args

        // Only infoId 0 and 2 offer the edit action; for example, infoId 1 sets the edit view to
        // GONE, so it takes no space.
        val visible = args.infoId == 0 || args.infoId == 2
        if (visible) {
            editView.visibility = View.VISIBLE
            editView.setOnClickListener {
                // Without a pro license only the upgrade dialog shows.
                if (!launcher.purchaseState().isPro) {
                    // Show the upgrade prompt.
                    DialogHelper.showDialog(activity, DialogType.LAUNCH_PRO_UPGRADE)
                    return@setOnClickListener
                }

                // The popup gives way to the item's options dialog, opened at the same point.
                close()
                launcher.playbackHolder().setCurrent(ViewCenterItem(launcher, args, model.anchorPoint))
            }
        }
        else {
            editView.visibility = View.GONE
        }

        rootView.visibility = View.VISIBLE
        headerText.text = args.title

        recyclerView.requestLayout()

        // INVISIBLE rather than GONE keeps the container measured and laid out, so its first
        // onLayoutChange can place it and start the reveal.
        replyContainer.visibility = View.INVISIBLE
        replyContainer.addOnLayoutChangeListener(this)

        recyclerView.adapter = model.repository.adapter

        // The callback gets the same repository adapter the list shows, so swipes act on the
        // visible items.
        val callback = SwipeActionCallback(0, 0, model.repository.adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        clearAllView.setOnClickListener {
            model.dismissNotifications()
        }

        // Returning true consumes the keyboard's send action; any other action returns false and
        // keeps its default handling.
        replyEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitReply(replyEditText.text)
                true
            }
            else {
                false
            }
        }

        sendButton.setOnClickListener {
            submitReply(replyEditText.text)
        }

        dismissView.setOnClickListener {
            close()
        }

        model.progressVisible.observeForever(LiveDataObserverAdapter(clearAllVisibilityCallback))
    }

    private fun updateNotificationView(notification: LauncherNotification?) {
        // The reply group's current visibility serves as the state, so repeated calls with a
        // notification, or repeated calls with null, do nothing.
        val visible = replyGroup.visibility == View.VISIBLE
        if (visible == (notification != null)) {
            // Nothing changed, don't do anything.
            return
        }

        replyGroup.visibility = if (notification != null) View.VISIBLE else View.GONE

        if (notification != null) {
            // Configure the text view.
            val replyInput = notification.replyInput
            val replyActionInput = notification.action

            replyInput.attach(replyBox.context)

            // The stroke width is rounded to whole pixels before the box border is drawn in the
            // input's stroke color.
            val strokeWidth = PixelRounder.round(launcher.context.getDimension(R.dimen.notification_reply_edit_text_stroke_width))
            ViewUtils.setBackground(replyBox, strokeWidth, replyInput.getStrokeColor())

            // Restores a draft saved by the null branch below; with no draft the box starts empty
            // and the send button is disabled.
            val oldReply = draftStore.pendingReply
            val text = oldReply?.text ?: ""

            replyEditText.setText(text)
            replyEditText.hint = replyActionInput.title

            val enabled = text.isNotEmpty()
            updateSendButton(enabled)

            // Focus and keyboard only when the model has an active notification; otherwise the
            // reply group shows without taking focus.
            if (model.hasActiveNotification()) {
                replyEditText.onFocusChangeListener = ReplyFocusListener
                replyEditText.visibility = View.VISIBLE
                replyEditText.requestFocus()

                // Open keyboard
                activity.inputMethodManager.showSoftInput(replyEditText, InputMethodManager.SHOW_IMPLICIT)
                // Puts the caret at the end of a restored draft, so a 12-character draft leaves it
                // at 12.
                replyEditText.setSelection(replyEditText.text.length)
            }

            // The watcher is added after setText, so restoring the draft does not go through
            // onTextChanged; the button state was already set from the draft above.
            replyEditText.addTextChangedListener(this)
        }
        else {
            // The keyboard is hidden and the current text saved as the pending reply before
            // clearing, so the draft survives the group being hidden.
            activity.inputMethodManager.hideSoftInputFromWindow(replyEditText.windowToken, 0)
            draftStore.rememberPendingReply(model, replyEditText.text.toString())
            replyEditText.setText("")

            // Removed only after the clear, so setText("") still reaches onTextChanged and leaves
            // the send button disabled.
            replyEditText.removeTextChangedListener(this)
        }
    }

    private fun setClearAllViewVisible(visible: Boolean) {
        clearAllView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun submitReply(text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            // Not interested in empty commit requests.
            return
        }

        // Sent through whichever notification is selected right now; with none selected nothing is
        // sent, but the box and the saved draft are still cleared.
        model.selectedNotification.value?.reply(launcher, text)

        replyEditText.setText("")
        // Clearing the saved draft keeps text that was already sent from coming back the next time
        // the reply group opens.
        launcher.actionsManager.clearPendingReply()
    }

    private fun updateSendButton(enabled: Boolean) {
        val ctx = replyEditText.context
        // Enabled and disabled states differ only in tint and isEnabled, so the button stays
        // visible but does not respond while the box is empty.
        val iconColor = if (enabled) R.attr.onBackgroundColor else R.attr.onBackgroundSecondaryColor
        ViewUtils.setIconTint(sendButton, ctx.getAttributeData(iconColor))
        sendButton.isEnabled = enabled
    }

    override fun onDragDismissed() {
        close()
        // Drag is turned off after a dismissal, so the layout stops reacting to drags while the
        // panel closes.
        dragLayout.setDragEnabled(false)
    }

    override fun onDrag(startX: Float, startY: Float, endX: Float, endY: Float) {
    }

    override fun onMetricsChanged(layoutMetrics: LayoutMetrics) {
        // Update the max height of the reply container.
        val maxHeight = layoutMetrics.maxHeight()

        // Reassigns and requests layout only when the height really changed, which avoids extra
        // layout passes.
        if (replyContainer.maxHeight != maxHeight) {
            replyContainer.maxHeight = maxHeight
            replyContainer.requestLayout()
        }
    }

    fun setReplyText(message: CharSequence) {
        replyEditText.setText(message)
        // The caret goes after the inserted text, so typing continues at its end.
        replyEditText.setSelection(message.length)
    }

    override fun hidePanel() {
        // Make sure the notification view goes away when the panel is being dismissed.
        if (model.selectedNotification.value != null) {
            // Runs before the listeners are removed below, so the draft is saved and the keyboard
            // hidden while the text watcher is still attached.
            updateNotificationView(null)
        }

        val anim = AlphaAnimation(1f, 0f)
        // A 100 ms fade; the root becomes invisible and the list is detached only in
        // onAnimationEnd, after the fade.
        anim.duration = 100
        rootView.startAnimation(anim)

        anim.setAnimationListener(object: AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation?) {
                rootView.visibility = View.INVISIBLE

                // Detaches swipe handling and the adapter and clears recycled views, so the shared
                // list keeps none of this panel's items.
                itemTouchHelper.attachToRecyclerView(null)
                recyclerView.adapter = null
                recyclerView.recycledViewPool.clear()
            }
        })

        anim.start()

        // Removed right away and not after the fade, so layout passes during the fade do not run
        // the placement logic again.
        replyContainer.removeOnLayoutChangeListener(this)

        editView.setOnClickListener(null)
        clearAllView.setOnClickListener(null)
        sendButton.setOnClickListener(null)
        dragLayout.removeListener(this)
        launcher.layoutMetrics.removeListener(this)
        replyEditText.setOnEditorActionListener(null)
        dismissView.setOnClickListener(null)

        model.progressVisible.removeObserver(LiveDataObserverAdapter(clearAllVisibilityCallback))
        model.selectedNotification.removeObserver(LiveDataObserverAdapter(notificationCallback))

        super.hidePanel()
    }

    override fun bindAdapter() {
        TODO("Not yet implemented")
    }

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        rootView.visibility = View.VISIBLE

        // The root's screen position; subtracting it turns the screen-space anchor point into
        // coordinates local to the root.
        val rootLocation = IntArray(2)
        rootView.getLocationOnScreen(rootLocation)

        val startPoint = model.anchorPoint

        // Example: anchor y 900 and root top 100 give offsetY 800, which layoutMetrics.offset then
        // adjusts using the container's height.
        var offsetY = (startPoint.y - rootLocation[1])

        val screenLayout = launcher.layoutMetrics
        offsetY = screenLayout.offset(offsetY, replyContainer.height)

        // The reveal centre is the raw anchor in root coordinates and does not include the offset
        // adjustment.
        val revealCenterX = startPoint.x - rootLocation[0]
        val revealCenterY = startPoint.y - rootLocation[1]

        if (!isEntered) {
            // Y is set before the reveal starts, so the container appears in its final place.
            replyContainer.y = offsetY.toFloat()
            isEntered = true

            val animator = ViewAnimations.createRevealAnimator(rootView, revealCenterX, revealCenterY, false)
            animator.duration = 300

            // Posted, so the animator starts after this layout callback returns and not inside the
            // layout pass.
            Handler().post { animator.start() }

            animator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    instantLayout = false

                    if (model.hasActiveNotification()) {
                        replyEditText.requestFocus()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    // The container becomes visible only when the reveal actually starts, and
                    // instantLayout stays true until it ends.
                    replyContainer.visibility = View.VISIBLE
                    instantLayout = true
                }
            })
        }
        else {
            replyContainer.visibility = View.VISIBLE

            val oldY = replyContainer.y
            val newY = offsetY.toFloat()

            // Skipped when Y is unchanged, so a relayout that keeps the position starts no
            // movement.
            if (newY != oldY) {
                // Move the reply container to its new vertical position.
                if (instantLayout) {
                    replyContainer.y = newY
                }
                else {
                    // Outside the reveal the container slides to the new Y, and once it arrives
                    // the reply box takes focus again if a notification is active.
                    replyContainer.animate().y(newY).setListener(object: AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            if (model.hasActiveNotification()) {
                                replyEditText.requestFocus()
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null or empty text disables send, and a single character is enough to enable it.
        val enabled = !s.isNullOrEmpty()
        updateSendButton(enabled)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    private object ReplyFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val message = "hasFocus: $hasFocus"
        }
    }
}
