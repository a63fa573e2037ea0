/*
 * Shows an overlay with a draggable padding handle and, when the search feed item is a WidgetTile,
 * a second handle for that widget's height. Each handle's view sends its touches to onTouch, which
 * moves the view directly while dragging. On release the handle's applyPosition clamps the center
 * y, springs the view there and writes the new padding or tile height. The two handles share
 * widgetOffset, so the widget handle follows the padding handle and limits how far it can go.
 * onDestroy runs each handle's onPause, which saves changed values and removes the overlay.
 */
package app.core

import android.animation.TimeInterpolator
import android.os.Handler
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.LayoutMetrics
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ViewAnimations
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResizeDialog(
  launcher: LauncherContext,
  activity: HomeActivity,
  item: SecondaryItem
) : InflatingItem<SecondaryItem>(launcher, activity, item),
  ViewTreeObserver.OnGlobalLayoutListener,
  View.OnTouchListener {
  private var dragDelta = 0f
  /**
   * Gap between the finger's rawY and the view's top at ACTION_DOWN, so each move puts the top at
   * rawY minus this gap.
   */
  private var touchStartY = 0f

  private val metrics = launcher.getContainer()

  private val handleHeight = launcher.context.resources.getDimension(R.dimen.material72)
  /**
   * Lowest center y a handle may reach, e.g. height 2000, min height 400 and handleHeight 200 give
   * 2000 - 400 - 100 = 1500.
   */
  private val maxPosition = metrics.getHeight() - metrics.getMinHeight() - (handleHeight / 2).toInt()
  private val maxDragY = maxPosition.toFloat()

  override fun getLayoutId(): Int = R.layout.dialog_resize

  init {
    launcher.eventLogger.logSimpleEvent("resize_dialog")
  }

  /**
   * Declaration order matters: rootView must exist before the handles look up their views, and
   * paddingHandle must exist before WidgetHandle reads its initial position.
   */
  private val rootView = inflateView()
  private val dismissView = rootView.findViewById<DismissView>(R.id.dismiss_view)

  private val paddingHandle = PaddingHandle()

  private var velocityTracker = VelocityTracker.obtain()

  private val maxFlingVelocity = ViewConfiguration.get(launcher.context).scaledMaximumFlingVelocity.toFloat()

  init {
    // Handles are placed after the first layout, when their heights are known; onGlobalLayout then
    // removes the listener so this runs only once.
    rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    dismissView.setOnClickListener { close() }
  }

  /**
   * Stays null when the feed item is not a WidgetTile, and then no widget handle view gets a touch
   * listener.
   */
  private val widgetHandle: WidgetHandle? = (launcher.layout.searchFeedItem() as? WidgetTile)?.let {
    WidgetHandle(it)
  }

  init {
    // Swallow clicks on the widget handle so they don't reach the views behind it
    widgetHandle?.handleView?.setOnClickListener { }
  }

  override fun onGlobalLayout() {
    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    paddingHandle.onGlobalLayout()
    widgetHandle?.onGlobalLayout()
  }

  /**
   * The !! holds because only a created WidgetHandle sets this listener on the widget handle view.
   */
  private fun getHandleForView(view: View): ResizeHandle {
    return when (view.id) {
      R.id.resize_handle_padding -> paddingHandle
      R.id.resize_handle_widget -> widgetHandle!!
      else -> throw SwitchCaseException(view.id)
    }
  }

  override fun onTouch(view: View, event: MotionEvent): Boolean {
    velocityTracker.addMovement(event)
    when (event.action) {
      MotionEvent.ACTION_MOVE -> {
        // New top of the view, taken from the finger position minus the gap recorded on
        // ACTION_DOWN.
        var afterDrag = event.rawY - touchStartY
        dragDelta = afterDrag
        if (afterDrag <= 0) {
          afterDrag = 0f
        } else {
          // Keeps the handle's center within maxDragY; with maxDragY 1400 and handleHeight 200 the
          // top stops at 1300.
          if (afterDrag + handleHeight / 2 > maxDragY) {
            afterDrag = maxDragY - handleHeight / 2
          }
        }
        view.y = afterDrag

        // Dragging the padding handle drags the widget handle along, spring-animated so it trails
        // smoothly.
        if (view.id == R.id.resize_handle_padding) widgetHandle?.setPositionFromY(view.y + view.height / 2f)
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Velocity in pixels per second, capped at the system fling maximum; a nonzero value picks
        // the bouncier spring in animateThumbToPos.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity)
        // Commits the view's center, not its top; applyPosition may clamp it and spring the view
        // to a different spot.
        getHandleForView(view).applyPosition(
          (view.y + view.height / 2f).toInt(),
          velocityTracker.yVelocity)
        paddingHandle.setUndoButtonVisibility()
        widgetHandle?.setUndoButtonVisibility()

        paddingHandle.setMoveButtonVisibility(true)
        widgetHandle?.setMoveButtonVisibility(true)
      }
      MotionEvent.ACTION_DOWN -> {
        // Stopping the widget spring keeps it from fighting a new drag. Grabbing the padding
        // handle hides the widget's buttons and uses the stiffer follow spring so the widget keeps
        // close.
        touchStartY = event.rawY - view.y
        widgetHandle?.let {
          it.stopAnimation()
          if (view.id == R.id.resize_handle_padding) {
            it.setMoveButtonVisibility(false)
            it.setUndoButtonVisibility(false)
            it.useFollowSpring()
          }
        }
      }
      else -> return false
    }
    return true
  }

  /**
   * Any layout change closes the dialog instead of recomputing the handle limits.
   */
  override fun onMetricsChanged(layoutMetrics: LayoutMetrics) {
    super.onMetricsChanged(layoutMetrics)
    close()
  }

  override fun onPause() { }

  /**
   * Handle cleanup and saving happen here, not in onPause; the tracker is recycled last.
   */
  override fun onDestroy() {
    super.onDestroy()
    paddingHandle.onPause()
    widgetHandle?.onPause()
    velocityTracker.recycle()
  }

  inner class PaddingHandle : ResizeHandle(rootView.findViewById<View>(R.id.resize_handle_padding)!!) {
    private val defaultPadding = metrics.getDefaultPadding()
    private val initialPadding = metrics.getPadding()

    /**
     * Example with maxPosition 1500, widgetOffset 600 and min padding 100: upper is 900, so a
     * target of 1000 becomes 900 and 50 becomes 100.
     */
    override fun clampHeight(position: Int): Int {
      val lower = metrics.getMinPadding()
      val target = metrics.toPadding(position)
      // Leave room for the widget below the padding
      val upper = max(maxPosition - (widgetHandle?.widgetOffset ?: 0), metrics.getMinPadding())
      if (upper < lower) {
        throw ArithmeticException("max ($upper) < min ($lower)")
      }
      return max(lower, min(target, upper))
    }

    override fun getDefaultPosition(): Int = defaultPadding

    /**
     * The widget handle is shifted first, then the padding is stored; tiles refresh at once only
     * for the HOME adapter type.
     */
    override fun applyPosition(pos: Int, velocity: Float): Int {
      val position = super.applyPosition(pos, velocity)
      widgetHandle?.onPaddingMoved(position)
      metrics.setPadding(position)
      if (launcher.adapterFactory.currentType() == ActionType.HOME) {
        launcher.adapterFactory.adapter.refreshAllTiles()
      }
      return position
    }

    /**
     * Saves and refreshes only when the padding differs from its value when the dialog opened.
     */
    override fun onPause() {
      super.onPause()
      if (getInitialPosition() != getCurrentPosition()) {
        launcher.adapterFactory.adapter.refreshAllTiles()
        metrics.savePadding()
      }
    }

    override fun getInitialPosition(): Int = initialPadding
  }

  inner class WidgetHandle(private val tile: WidgetTile) : ResizeHandle(rootView.findViewById<View>(R.id.resize_handle_widget)!!) {
    private val spacing = metrics.getWidgetSpacing()
    private val defaultHeight = metrics.toWidgetHeight(tile.getDefaultHeight())
    private val initialHeight = tile.height

    // Distance between the padding handle and this handle
    var widgetOffset = tile.height + spacing
      private set

    private val followSpring = SpringForce(0f).apply {
      setDampingRatio(1f)
      setStiffness(1800f)
    }

    /**
     * Fixed at construction from the opening padding plus the opening offset.
     */
    private val startPosition = paddingHandle.getInitialPosition() + widgetOffset

    /**
     * Example: padding center 300, spacing 20, request 900 asks for height 580; if the tile caps
     * it at 500, the result is 820, then kept within 0..maxPosition.
     */
    override fun clampHeight(position: Int): Int {
      val paddingView = paddingHandle.handleView
      val paddingCenter = paddingView.y + paddingView.height / 2f
      val height = tile.clampHeight((position - paddingCenter).toInt() - spacing)
      val target = (paddingCenter + height + spacing).toInt()
      val upper = maxPosition
      if (upper < 0) {
        throw ArithmeticException("max ($upper) < min (0)")
      }
      return max(0, min(target, upper))
    }

    // Keeps this handle below the padding handle while that one is dragged
    fun setPositionFromY(paddingCenter: Float) {
      // The spring targets the view's top, so half the handle height is taken from the wanted
      // center.
      thumbSpring.animateToFinalPosition(paddingCenter + widgetOffset - handleView.height / 2f)
    }

    override fun getDefaultPosition(): Int = paddingHandle.getCurrentPosition() + spacing + defaultHeight

    /**
     * Example: position 820, padding center 300, spacing 20 give widgetOffset 520 and tile height
     * 500.
     */
    override fun applyPosition(pos: Int, velocity: Float): Int {
      val position = super.applyPosition(pos, velocity)
      val paddingView = paddingHandle.handleView
      widgetOffset = position - (paddingView.y + paddingView.height / 2f).toInt()
      tile.height = widgetOffset - spacing
      launcher.adapterFactory.adapter.refreshAllTiles()
      return position
    }

    /**
     * Stays in use only until the next animateThumbToPos, which sets springHigh or springLow.
     */
    fun useFollowSpring() {
      thumbSpring.setSpring(followSpring)
    }

    /**
     * The host resize runs on the IO dispatcher and only when the height changed.
     */
    override fun onPause() {
      super.onPause()
      if (initialHeight != tile.height) {
        launcher.launch {
          withContext(Dispatchers.IO) {
            tile.resizeHostHeight()
          }
        }
      }
    }

    override fun getInitialPosition(): Int = startPosition

    /**
     * Stores the new center without clamping and animates only when the view is not already there.
     */
    fun onPaddingMoved(paddingPosition: Int) {
      setOffset(widgetOffset + paddingPosition)
      if (getCurrentPosition() != (handleView.y + handleView.height / 2f).toInt()) {
        animateThumbToPos(paddingPosition + widgetOffset)
      }
    }
  }

  /**
   * offset holds the committed center y, while handleView.y is the top; conversions add or take
   * half the view height.
   */
  abstract inner class ResizeHandle(val handleView: View) : ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    private var isUndoVisible = false
    private var offset = 0
    private var moveButtonShown = false

    private val lineView: View = handleView.findViewById<View>(R.id.line)!!
    private val moveButton: View = handleView.findViewById<View>(R.id.move_button)!!
    private val undoButton: View = handleView.findViewById<View>(R.id.undo_button)!!
    private val undoTouchTarget: View = handleView.findViewById<View>(R.id.undo_button_touch_target)!!

    /**
     * springHigh is critically damped for moves with no fling; springLow, softer and slightly
     * bouncy, is used when a release velocity is given.
     */
    private val springHigh = SpringForce(0f).apply {
      setDampingRatio(1f)
      setStiffness(500f)
    }
    private val springLow = SpringForce(0f).apply {
      setDampingRatio(0.85f)
      setStiffness(200f)
    }

    /**
     * A minimum of 0 keeps the animated top from going above the container.
     */
    protected val thumbSpring = SpringAnimation(handleView, DynamicAnimation.Y).apply {
      setMinValue(0f)
    }

    init {
      undoTouchTarget.setOnClickListener(this)
      handleView.setOnTouchListener(this@ResizeDialog)
    }

    abstract fun clampHeight(position: Int): Int
    abstract fun getDefaultPosition(): Int
    abstract fun getInitialPosition(): Int

    /**
     * Returns an animator only when the state changes, else null, so callers chain extra settings
     * with safe calls.
     */
    fun setMoveButtonVisibility(visible: Boolean): ViewPropertyAnimator? {
      if (moveButtonShown == visible) return null
      moveButtonShown = visible
      val interpolator: TimeInterpolator = if (visible) ViewAnimations.fadeInInterpolator else ViewAnimations.fadeOutInterpolator
      val scale = if (visible) 1f else 0f
      return moveButton.animate()
        .scaleX(scale).scaleY(scale)
        .setStartDelay(0)
        .setDuration(200)
        .setInterpolator(interpolator)
    }

    fun stopAnimation() {
      thumbSpring.cancel()
    }

    fun animateThumbToPos(pos: Int, velocity: Float = 0f) {
      thumbSpring.setSpring(if (velocity == 0f) springHigh else springLow)
      thumbSpring.setStartVelocity(velocity)
      thumbSpring.animateToFinalPosition(pos - handleView.height / 2f)
    }

    /**
     * Animates when the clamped center differs from the view's center, or when there is a fling
     * velocity to carry.
     */
    open fun applyPosition(pos: Int, velocity: Float = 0f): Int {
      offset = clampHeight(pos)
      setUndoButtonVisibility()
      if (offset != (handleView.y + handleView.height / 2f).toInt() || velocity != 0f) {
        animateThumbToPos(offset, velocity)
      }
      return offset
    }

    /**
     * By default undo shows whenever the committed position is not the default.
     */
    fun setUndoButtonVisibility(visible: Boolean = offset != getDefaultPosition()): ViewPropertyAnimator? {
      if (isUndoVisible == visible) return null
      isUndoVisible = visible
      val interpolator: TimeInterpolator = if (visible) ViewAnimations.fadeInInterpolator else ViewAnimations.fadeOutInterpolator
      val scale = if (visible) 1f else 0f
      // The touch target is GONE while hidden, so a shrunken undo button cannot be clicked.
      undoTouchTarget.visibility = if (visible) View.VISIBLE else View.GONE
      return undoButton.animate()
        .scaleX(scale).scaleY(scale)
        .setStartDelay(0)
        .setDuration(200)
        .setInterpolator(interpolator)
        .rotation(if (!visible) -360f else 0f)
    }

    fun getCurrentPosition(): Int = offset

    fun setOffset(value: Int) {
      offset = value
    }

    open fun onPause() {
      lineView.animate()
        .scaleX(0f)
        .setDuration(200)
        .setInterpolator(ViewAnimations.fadeOutInterpolator)

      setUndoButtonVisibility(false)?.run { setDuration(100) }
      setMoveButtonVisibility(false)?.setDuration(100)?.setStartDelay(140)?.setInterpolator(ViewAnimations.fadeOutInterpolator)
      // Removal waits 250 ms so the hide animations of 100 to 240 ms can finish; the Handler uses
      // the current thread's looper.
      Handler().postDelayed({
        try {
          activity.rootView.removeView(rootView)
        } catch (e: Exception) {
          ErrorLogger.logException(e)
        }
      }, 250)
    }

    // Undo: move the handle back to its default position
    override fun onClick(view: View) {
      // Compares the view's visual center, so a handle still springing toward the default is moved
      // again.
      if ((handleView.y + handleView.height / 2f).toInt() != getDefaultPosition()) {
        applyPosition(getDefaultPosition())
      }
    }

    /**
     * The stored position is reset to the initial one and the view placed without animation before
     * the line and buttons animate in.
     */
    override fun onGlobalLayout() {
      offset = getInitialPosition()
      handleView.y = offset - handleView.height / 2f

      // The line grows out from a pivot two thirds across its width.
      lineView.pivotX = lineView.x + lineView.width * 2f / 3
      lineView.animate()
        .scaleX(1f)
        .setDuration(400)
        .setInterpolator(ViewAnimations.fadeInInterpolator)

      setMoveButtonVisibility(true)
      setUndoButtonVisibility()?.setStartDelay(100)
    }
  }
}
