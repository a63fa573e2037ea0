/*
 * Shows a details dialog for an item whose screen is a DetailsItem: its icon, an editable bold
 * header label, two lists filled by DetailAdapter, an info button for app items and a restore
 * button. Editing is set up lazily: the header's first focus calls ensureLabelHint, which attaches
 * listeners once and resolves the default label in the background to use as hint and restore
 * target. updateButtons cross-fades the info and restore buttons whenever the text starts or stops
 * matching that label. On close, a changed label starts a RenameItemInfoTask, and the content is
 * kept positioned from the item's touch point on every layout pass.
 */
package app.core

import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.ViewAnimations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailsDialog(
    launcher: LauncherContext,
    activity: HomeActivity,
    item: ViewCenterItem
) :
    BaseDialog<ViewCenterItem>(launcher, activity, item, R.layout.dialog_details) {

    /**
     * Set once by ensureLabelHint; onClose only considers a rename when this is true, so a dialog
     * whose header never gained focus never renames.
     */
    private var textWatcherAttached = false
    private val iconImageView: ImageView =
        contentLayout.findViewById(R.id.icon_image_view)
    private val headerTextView: EditText =
        contentLayout.findViewById(R.id.header_text_view)
    private val infoButton: View = contentLayout.findViewById(R.id.info_button)
    private val restoreButton: View = contentLayout.findViewById(R.id.restore_button)
    /**
     * The cast throws ClassCastException if the item's screen is not a DetailsItem.
     */
    private val itemInfo: DetailsItem = item.screen as DetailsItem
    /**
     * Stays empty until the background label lookup finishes, so until then updateButtons compares
     * the header text against an empty string.
     */
    private var originalLabel = ""
    /**
     * Records which button is currently shown so updateButtons animates only on a real change.
     */
    private var isRestoreShown = false

    init {
        val recyclerView:RecyclerView = rootView.findViewById(R.id.recycler_view)
        // Both lists show the same item; they differ only by the last flag passed to
        // DetailAdapter.
        recyclerView.adapter = DetailAdapter(launcher, this, item, false)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val recyclerView2:RecyclerView = rootView.findViewById(R.id.recycler_view_2)
        recyclerView2.adapter = DetailAdapter(launcher, this, item, true)
        recyclerView2.layoutManager = LinearLayoutManager(activity)
        rootView.visibility = View.VISIBLE
        contentLayout.visibility = View.VISIBLE
        (contentLayout as MaxLayout).maxHeight = launcher.layoutMetrics.maxHeight()
        val isAllowed = itemInfo.isSelectable
        iconImageView.setImageDrawable(itemInfo.getIcon())
        // Unloaded icons are fetched on the IO dispatcher and set back on the activity's coroutine
        // scope.
        if (!itemInfo.isLoaded()) {
            // Load the icon in the background and show it once ready
            activity.launch {
                val icon = withContext(Dispatchers.IO) {
                    itemInfo.loadIcon()
                }
                iconImageView.setImageDrawable(icon)
            }
        }
        // Only selectable items get the icon click and a clickable, focusable header.
        if (isAllowed) {
            iconImageView.setOnClickListener {
                openRenameDialog(); return@setOnClickListener
            }
        }
        val isApp = itemInfo is AppItemInfo
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        infoButton.visibility = if (isApp) View.VISIBLE else View.INVISIBLE
        if (isApp) {
            infoButton.setOnClickListener { v ->
                (itemInfo as AppItemInfo).openInfo(v)
            }
        }
        (contentLayout).addOnLayoutChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            val y =
                launcher.layoutMetrics.offset(item.touchPoint.y, (contentLayout as MaxLayout).height)
            (contentLayout as MaxLayout).y = y.toFloat() }
        val text: EditText = headerTextView
        text.setText(itemInfo.title)
        text.setTypeface(launcher.resources.typeface(), Typeface.BOLD)
        text.isClickable = isAllowed
        text.isFocusable = isAllowed
        text.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Gaining focus lazily sets up editing; losing focus, including after Done, hides the
        // keyboard.
        text.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) ensureLabelHint() else activity.closeKeyboard(false) }
    }

    private fun ensureLabelHint() {
        if (textWatcherAttached) return
        textWatcherAttached = true
        // Every text change re-checks the restore button state.
        headerTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateButtons()
            }
        })
        headerTextView.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                headerTextView.clearFocus()
                return@setOnEditorActionListener true
            } else return@setOnEditorActionListener false
        }
        // Restoring sets the resolved label, which makes afterTextChanged hide the restore button
        // again.
        restoreButton.setOnClickListener {
            headerTextView.setText(originalLabel)
            headerTextView.clearFocus()
        }
        val currentInfo = item.screen as ItemInfo
        launcher.launch {
            val label = withContext(Dispatchers.IO) {
                RenameItemInfoTask.resolveLabel(launcher, currentInfo)
            }
            // Once resolved, the label becomes both the hint and the comparison base, and the
            // buttons are re-evaluated because the current text may now match or differ.
            originalLabel = label
            headerTextView.hint = originalLabel
            updateButtons()
        }
    }

    private fun updateButtons() {
        val isNotOriginal = headerTextView.text.toString() != originalLabel
        // Example: label "Mail", text "Mail2" gives isNotOriginal true; if restore is already
        // shown, nothing animates.
        if (isRestoreShown == isNotOriginal) return
        isRestoreShown = isNotOriginal
        if (isNotOriginal) {
            infoButton.isClickable = false
            restoreButton.isClickable = true
            // Info fades out over 250 ms, then restore fades in over 300 ms while turning back to
            // rotation 0.
            infoButton.animate()
                .alpha(0f)
                .setDuration(250L)
                .setInterpolator(ViewAnimations.scaleInterpolator)
                .withEndAction {
                    restoreButton.animate()
                        .setDuration(300L)
                        .alpha(1f)
                        .rotation(0f)
                        .setInterpolator(ViewAnimations.fadeInInterpolator)
                }
        } else {
            infoButton.isClickable = true
            restoreButton.isClickable = false
            // The reverse spins restore to -360 while fading it, then fades info back in.
            restoreButton.animate()
                .setDuration(250L)
                .alpha(0f)
                .rotation(-360f)
                .setInterpolator(ViewAnimations.scaleInterpolator)
                .withEndAction {
                    infoButton.animate()
                        .alpha(1f)
                        .setInterpolator(ViewAnimations.fadeInInterpolator)
                }
        }
    }

    fun openRenameDialog() {
        launcher.eventLogger.logSimpleEvent("details_rename")
        launcher.iconPackPicker.showIconPackPicker(activity, itemInfo)
    }

    /**
     * Recomputes the maximum height and the vertical offset from the touch point after metrics
     * change.
     */
    override fun onLayoutUpdated(d: LayoutMetrics) {
        super.onLayoutUpdated(d)
        (contentLayout as MaxLayout).maxHeight = launcher.layoutMetrics.maxHeight()
        contentLayout.y =
            launcher.layoutMetrics.offset(
                item.touchPoint.y, (contentLayout as MaxLayout).height).toFloat()
        contentLayout.requestLayout()
    }

    override fun onPostShow() {}
    override fun onClose() {
        // A rename happens only when editing was set up and the text differs from the item's
        // title.
        if (textWatcherAttached) {
            val newLabel = headerTextView.text.toString()
            val didNotChange = newLabel == itemInfo.title
            if (!didNotChange) {
                // An empty label or the default hint clears the custom label
                val proposedLabel: String? =
                    if (newLabel.isNotEmpty() && newLabel != headerTextView.hint) newLabel
                    else
                        null
                RenameItemInfoTask(launcher, itemInfo, proposedLabel)
                launcher.eventLogger.logSimpleEvent("details_rename")
            }
        }
        // super.onClose runs only after the exit animation ends, so the dialog stays in place
        // while it animates out.
        dismissLayout()?.let { ViewAnimations.fadeOutAndShrink(it) }
        this.exitAnimation().withEndAction { super.onClose() }
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        val y =
            launcher.layoutMetrics.offset(item.touchPoint.y, contentLayout.height)
        contentLayout.y = y.toFloat()
        // Entry animation starts at 80% scale and fully transparent, pivoting horizontally on the
        // center and vertically at the touch point's height.
        dismissLayout()?.let {
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            it.alpha = 0f
            it.pivotX = it.width / 2f
            it.pivotY = item.touchPoint.y.toFloat()
            ViewAnimations.scaleIn(it)
        }
    }
}
