package app.core

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext

/** The view holder of an item's view in a list. */
typealias FeedHolder = RecyclerView.ViewHolder

/**
 * An item the launcher lists: its name and its icon, which is loaded on demand.
 */
interface ItemSource {
    val name: String

    fun getIcon(): Drawable?

    fun isLoaded(): Boolean

    fun isPinned(): Boolean

    fun loadIcon(): Drawable

    fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?)
}
