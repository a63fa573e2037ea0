/*
 * Shows a bottom sheet whose title, text and buttons depend on whether the user is pro: pro users
 * can turn on the Sesame search setting, and others are sent to the purchase screen. The init
 * block sets up the buttons, bottom padding and text, and keeps the sheet invisible.
 * onGlobalLayout then stores the root height and calls animateIn, which springs the sheet up from
 * below the screen. onClose springs it back down and waits for sheetSpring to settle before the
 * base close runs. isProUser is read once at construction, so the texts and button actions never
 * change while the dialog exists.
 */
package app.core

import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowInsets
import android.widget.TextView
import androidx.core.content.edit
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.PaddingSource
import dralalio.launcher.util.ViewAnimations
import dralalio.launcher.util.awaitSettle
import dralalio.launcher.util.configureSpring
import dralalio.launcher.util.setInsetsListener
import kotlinx.coroutines.launch

class SesamePromotionDialog(
    launcher: LauncherContext,
    activity: HomeActivity,
    factory: HomeTabFactory
) : BaseDialog<HomeTabFactory>(launcher, activity, factory, R.layout.sheet_sesame_promotion) {

    companion object

    private val titleView = contentLayout.findViewById<TextView>(R.id.title_text_view)
    private val contentView = contentLayout.findViewById<TextView>(R.id.content_text_view)
    private val primaryButton = contentLayout.findViewById<TextView>(R.id.button_primary)
    private val secondaryButton = contentLayout.findViewById<TextView>(R.id.button_secondary)

    private val isProUser: Boolean = launcher.purchaseState().isPro

    // Drives the absolute Y position of the sheet
    private val sheetSpring = SpringAnimation(contentLayout, DynamicAnimation.Y).apply { configureSpring(150f) }

    /**
     * Y value just below the screen's bottom edge. It stays 0 until onGlobalLayout sets it, so
     * animateIn and slideOut depend on that pass having run.
     */
    private var sheetHeight: Float = 0f

    init {
        primaryButton.text = activity.getString(if (isProUser) R.string.sesame_integration_enable else R.string.sub_button)
        primaryButton.setOnClickListener {
            // Pro users get the setting saved and search started. Everyone else is sent to
            // purchase, and both paths close the sheet.
            if (isProUser) {
                launcher.preferences.edit {
                    putBoolean("dralalio.launcher.key.HOME_SEARCH", true)
                }
                launcher.adapterFactory.startSearch()

                dismiss()
            } else {
                PurchaseProActivity.start(launcher, activity)

                dismiss()
            }
        }

        secondaryButton.text = activity.getString(R.string.button_dismiss)
        secondaryButton.setOnClickListener {
            // The dismiss action is reversed by status: pro users clear the adapter factory, while
            // others still start search.
            if (isProUser) {
                launcher.adapterFactory.clear()
            } else {
                launcher.adapterFactory.startSearch()
            }

            dismiss()
        }

        // INVISIBLE rather than GONE keeps the sheet measured, so contentLayout.height is valid
        // when animateIn computes its target, yet nothing shows before it is placed off screen.
        contentLayout.visibility = View.INVISIBLE
        contentLayout.setInsetsListener { view: View, insets: WindowInsets, paddingSource: PaddingSource ->
            val paddingBottom = paddingSource.getBottomPadding() + insets.systemWindowInsetBottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, paddingBottom)
        }

        updateTitle()
        setupExplanation()
    }

    private fun animateElevation(view: View) {
        // Creates a new spring for each call, starting from elevation 0 and settling softly
        // (damping 0.75) at the purchase-button elevation dimension.
        SpringAnimation(view, ViewAnimations.elevationProperty, 0f).apply {
            spring = SpringForce(0f).apply {
                stiffness = 50f
                dampingRatio = 0.75f
            }
            animateToFinalPosition(launcher.context.resources.getDimension(R.dimen.elevation_purchase_button))
        }
    }

    private fun updateTitle() {
        titleView.text = if (isProUser) {
            activity.getString(R.string.pref_sesame_integration)
        } else {
            activity.getString(
                R.string.purchase_pro_required,
                activity.getString(R.string.purchase_pro_title)
            )
        }
    }

    private fun animateIn() {
        launcher.launch {
            // Places the sheet's top at the bottom edge before showing it. For example, with a
            // root of 2000 and a sheet of 600, it starts at y 2000 and springs to 1400, so its
            // bottom meets the screen's bottom.
            contentLayout.y = sheetHeight
            contentLayout.visibility = View.VISIBLE

            sheetSpring.animateToFinalPosition(sheetHeight - contentLayout.height)
            sheetSpring.awaitSettle()

            // Runs only after the slide settles, so the button lifts once the sheet is at rest.
            primaryButton.elevation = 0f
            animateElevation(primaryButton)
        }
    }

    private fun setupExplanation() {
        val explain = activity.getText(R.string.sesame_integration_explanation)
        
        val learnMore = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = "https://launcher-help.example/article/20-sesame-integration"

                BrowserLauncher.open(activity, url)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ColorResolver.resolve(activity, R.color.niagara_light_blue)
                ds.isUnderlineText = true
            }
        }

        val ssb = SpannableStringBuilder();
        ssb.append(explain)
        ssb.append(' ')
        // The clickable span covers only the appended link text. Flags 0 use the default span
        // behaviour.
        ssb.append(activity.getText(R.string.button_learn_more), learnMore, 0)

        if (isProUser) {
            ssb.append('\n')
            ssb.append(activity.getText(R.string.sesame_integration_permission))
            ssb.append('\n')
            ssb.append(activity.getText(R.string.sesame_integration_press_home_enabled))
        }

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // the link would not respond.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    private fun slideOut() {
        sheetSpring.animateToFinalPosition(sheetHeight)
    }

    override fun onClose() {
        launcher.launch {
            slideOut()
            exitAnimation()
            // Awaiting the slide before super.onClose keeps the base close from running until the
            // sheet has reached sheetHeight.
            sheetSpring.awaitSettle()

            super.onClose()
        }
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // The root view's height is the Y value just below the screen's bottom edge. The base
        // removes this listener, so only the first layout pass reads it and runs animateIn.
        sheetHeight = activity.rootView.run { height }.toFloat()

        animateIn()
    }

}
