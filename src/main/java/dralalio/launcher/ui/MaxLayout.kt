/*
 * A FrameLayout that caps its measured size at maxWidth and maxHeight, which are read from XML
 * attributes when the view is inflated with them. If the capped measure pass throws, the view is
 * measured again with the specs it was given.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.core.ErrorLogger.logExceptionDetails
import dralalio.launcher.R

class MaxLayout : FrameLayout {

    /**
     * Both caps default to unbounded until XML or code sets them.
     */
    var maxWidth = Integer.MAX_VALUE
    var maxHeight = Integer.MAX_VALUE

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

        attrs?.let {
            // Indexes 1 and 0 are positions in the MaxLayout styleable array; an absent attribute
            // keeps the unbounded default.
            val a = context.obtainStyledAttributes(it, R.styleable.MaxLayout, 0, 0)
            try {
                maxWidth = a.getDimensionPixelSize(1, maxWidth)
                maxHeight = a.getDimensionPixelSize(0, maxHeight)
            } finally {
                // Recycling in finally returns the TypedArray even when reading fails.
                a.recycle()
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // Example: an exact 1080px width with maxWidth 600 becomes AT_MOST 600, so the child
            // may be narrower; a size at or under its cap passes through with its mode unchanged.
            super.onMeasure(
                if (View.MeasureSpec.getSize(widthMeasureSpec) > maxWidth)
                    View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                else
                    widthMeasureSpec,
                if (View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight)
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
                else
                    heightMeasureSpec)
        } catch (e: Exception) {
            logExceptionDetails(RuntimeException("MaxHeightException"), null)
            // The retry uses the original specs, so the view is still measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
