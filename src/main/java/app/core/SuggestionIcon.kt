package app.core

import android.content.Context
import android.graphics.drawable.InsetDrawable

/** The icon of a search suggestion: the system's search glyph. */
class SuggestionIcon(context: Context) : InsetDrawable(context.getDrawable(android.R.drawable.ic_menu_search), 0)
