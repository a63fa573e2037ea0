package dralalio.launcher.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The draggable thumb beside the home list; [ScrollbarManager] moves it and reads its drags. */
class ScrollbarHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

	var scrollManager: ScrollbarState? = null
}
