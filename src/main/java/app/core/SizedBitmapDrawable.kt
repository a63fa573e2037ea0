/*
 * Wraps a bitmap as a drawable whose intrinsic size is the bitmap's own pixel width and height.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

class SizedBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {

    override fun getIntrinsicWidth() = bitmap.width

    override fun getIntrinsicHeight() = bitmap.height
}
