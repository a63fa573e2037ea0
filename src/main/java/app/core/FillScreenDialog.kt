/*
 * Shows an overlay dialog over the home activity that turns a widget fill-screen mode on or off
 * and loops a tutorial animation. Building it inflates the layout and wires two ways to close it:
 * tapping the dismiss view, or dragging the elastic layout until it dismisses. A one-shot global
 * layout listener places the dialog vertically from the factory's point and plays the entry
 * animations. Dismissal animates the views out and only then detaches the root and calls the base
 * dismiss.
 */
package app.core

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.imported.ElasticDragDismissFrameLayout.ElasticDragListener
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.ViewAnimations

class FillScreenDialog constructor(launcher: LauncherContext,
                           activity: HomeActivity,
                           private val factory: Factory) :
  InflatingItem<FillScreenDialog.Factory>(launcher, activity, factory),
  OnGlobalLayoutListener, ElasticDragListener {

  private val root = inflateView()
  private val dismissView = root.findViewById<DismissView>(R.id.dismiss_view)
  private val dialog = root.findViewById<MaxLayout>(R.id.dialog)
  private val dragLayout = root.findViewById<ElasticDragDismissFrameLayout>(R.id.elastic_drag_layout)
  private val tutorialImage = root.findViewById<ImageView>(R.id.tutorial_image_view)
  private val fillScreenContainer = root.findViewById<View>(R.id.fill_screen_container)
  private val fillScreenSwitch = root.findViewById<CompoundButton>(R.id.fill_screen_switch)

  init {
    root.visibility = View.VISIBLE
    dialog.visibility = View.VISIBLE
    dialog.maxHeight = launcher.layoutMetrics.maxHeight()

    dismissView.setOnClickListener { close() }
    // The vertical offset depends on the dialog's own height, so it is recomputed on every layout
    // change.
    dialog.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
      var y = launcher.layoutMetrics.offset(factory.point.y, dialog.height)
      dialog.y = y.toFloat()
    }
    // The dialog has no measured height until the first layout pass, so positioning and entry
    // animation wait for this callback.
    dialog.viewTreeObserver.addOnGlobalLayoutListener(this)
    dragLayout.addListener(this)

    // Setup tutorials
    val tutorial = AnimatedVectorDrawableCompat.create(activity, R.drawable.widget_fill_screen_tutorial)
    tutorialImage.setImageDrawable(tutorial)
    if (tutorial != null) {
      // Restart the animation whenever it ends so it loops
      tutorial
        .registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
          override fun onAnimationEnd(drawable: Drawable) {
            // Restarting is posted so it runs after this end callback has returned, not from
            // inside it.
            tutorialImage.post { tutorial.start() }
          }
        })
      tutorialImage.post { tutorial.start() }
    }

    // Setup config
    fillScreenSwitch.isChecked = factory.listener.mode == 1
    fillScreenContainer.setOnClickListener {
      // Toggling first lets the line below read the new state, e.g. on becomes off, so setMode(0)
      // is sent.
      fillScreenSwitch.toggle()
      // Apply the mode
      launcher.widgetHost.setMode(if (fillScreenSwitch.isChecked) 1 else 0)
    }
  }

  /**
   * Drag progress is ignored; only a completed drag dismissal closes the dialog.
   */
  override fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float) {}

  override fun onDragDismissed() {
    close()
  }

  override fun onMetricsChanged(layoutMetrics: LayoutMetrics) {
    super.onMetricsChanged(layoutMetrics)
    // Metrics changed, so the height cap and offset are re-derived, and requestLayout makes the
    // new cap take effect.
    dialog.maxHeight = launcher.layoutMetrics.maxHeight()
    dialog.y = launcher.layoutMetrics.offset(factory.point.y, dialog.height).toFloat()
    dialog.requestLayout()
  }

  override fun dismiss() {
    // The drag layout stops reporting to this dialog before it animates out.
    dragLayout.removeListener(this)
    ViewAnimations.fadeOutAndShrink(dragLayout)
    // The root stays attached until the dismiss view's fade-out ends; only then is it removed and
    // the base dismiss run.
    ViewAnimations.fadeOut(dismissView).withEndAction(Runnable {
      activity.rootView.removeView(root)
      super.dismiss()
    })
  }

  override fun getLayoutId(): Int {
    return R.layout.dialog_widget_fill_screen
  }

  fun onShow() {
  }

  override fun onGlobalLayout() {
    // Removing itself makes the entry animation run once, not on every later layout.
    dialog.viewTreeObserver.removeOnGlobalLayoutListener(this)

    // Position the dialog
    val y = launcher.layoutMetrics.offset(factory.point.y, dialog.height)
    dialog.y = y.toFloat()
    // It starts at 80% size and fully transparent, pivoted at its horizontal centre and the
    // anchor's y, so it grows out from that point.
    dragLayout.scaleX = 0.8f
    dragLayout.scaleY = 0.8f
    dragLayout.alpha = 0f
    dragLayout.pivotX = dragLayout.width / 2.0f
    dragLayout.pivotY = factory.point.y.toFloat()
    ViewAnimations.scaleIn(dragLayout)
    dismissView.alpha = 0f
    ViewAnimations.fadeIn(dismissView)
  }

  /**
   * Carries the anchor point and the widget tile whose mode sets the switch; it prepares the
   * toolbar as soon as it is built.
   */
  class Factory(launcher: LauncherContext, val point: Point, val listener: WidgetTile) : ItemFactory(launcher) {
    init {
      launcher.homeActivity.prepareToolbar()
    }

    override fun createItem(activity: HomeActivity): FillScreenDialog {
      return FillScreenDialog(owner, activity, this)
    }
  }
}
