/*
 * Resolves a color theme attribute against the given context's theme into a packed color int.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Color helpers.
 */
public class AttrColors {
    @ColorInt
    public static int resolveColorAttr(@NonNull Context context, @AttrRes int colorAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{colorAttr});
        // Index 0 is the one requested attribute; when the theme does not define it, the result
        // falls back to Color.TRANSPARENT.
        @ColorInt int color = typedArray.getColor(0, Color.TRANSPARENT);
        // Recycling hands the TypedArray back for reuse, so it must come after the color is read.
        typedArray.recycle();
        return color;
    }
}
