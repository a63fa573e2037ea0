/*
 * Holds a launcher entry's mutable display state under an immutable key. Equality and hashing use
 * only the runtime class and the key, so an item keeps its place in hash-based collections while
 * its display fields change.
 */
package app.core

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

abstract class LauncherItem constructor(val key: String) {
    var subtitle: CharSequence? = null
    var icon: Drawable? = null
    var title: CharSequence? = null
    var detail: CharSequence? = null
    var groupId: Int = RecyclerView.NO_POSITION
    var summary: CharSequence = ""
    var color: Int = Color.WHITE
    var position: Int = RecyclerView.NO_POSITION
    var viewType: Int = RecyclerView.NO_POSITION
    var sortIndex = RecyclerView.NO_POSITION
    var enabled = true
    /**
     * Copies every mutable field but not the key, so this item keeps its own identity.
     */
    fun copyFrom(the: LauncherItem) {
        summary = the.summary
        subtitle = the.subtitle
        color = the.color
        sortIndex = the.sortIndex
        enabled = the.enabled

        groupId = the.groupId
        position = the.position
        detail = the.detail
        icon = the.icon
        title = the.title
        viewType = the.viewType
    }

    open override fun equals(other: Any?): Boolean {
        // Instances of different subclasses that share a key are still unequal, because javaClass
        // must match.
        return other != null && (this === other || javaClass == other.javaClass && key == (other as LauncherItem).key)
    }

    open override fun hashCode(): Int {
        return key.hashCode()
    }
}
