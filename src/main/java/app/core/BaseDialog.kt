package app.core

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.ViewAnimations

/** The same class under the name the dialogs' models use. */
typealias DialogModel = HomeFeature

/**
 * A dialog laid over the home screen: the layout's root (with a `dismiss_view` behind and the
 * `dialog` content) is added to the activity's root view and removed again on close. Tapping
 * outside the content dismisses it.
 */
abstract class BaseDialog<DM : HomeFeature>(
    launcher: LauncherContext,
    activity: HomeActivity,
    item: DM,
    @LayoutRes layout: Int
) : BaseReplyPresenter<DM>(launcher, activity, item), ViewTreeObserver.OnGlobalLayoutListener, LayoutMetrics.Listener {

    val rootView: ViewGroup = activity.layoutInflater.inflate(layout, activity.rootView, false) as ViewGroup
    val contentLayout: View = rootView.findViewById(R.id.dialog) ?: rootView
    val item: DM get() = model
    private var closed = false

    init {
        activity.rootView.addView(rootView)
        rootView.setOnClickListener { close() }
        // Taps on the content stay there instead of reaching the root behind it
        contentLayout.isClickable = true
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        launcher.layoutMetrics.addListener(this, false)
        rootView.post { onPostShow() }
    }

    fun dismissLayout(): View? = rootView.findViewById(R.id.dismiss_view)

    fun exitAnimation(): ViewPropertyAnimator = ViewAnimations.fadeOutAndShrink(contentLayout)

    /** Called once, on the first layout pass. */
    override fun onGlobalLayout() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onMetricsChanged(layoutMetrics: LayoutMetrics) = onLayoutUpdated(layoutMetrics)

    open fun onLayoutUpdated(d: LayoutMetrics) {
    }

    open fun onPostShow() {
    }

    override fun dismiss() {
        if (closed) return
        closed = true
        launcher.layoutMetrics.removeListener(this)
        super.dismiss()
        onClose()
    }

    /** Removes the dialog; subclasses call this last, once their exit animation has run. */
    open fun onClose() {
        activity.rootView.removeView(rootView)
    }
}
