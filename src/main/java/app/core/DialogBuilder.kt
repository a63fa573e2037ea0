/*
 * Thin wrappers over Material Dialogs: two aliases give MaterialDialog the names callers use, an
 * extension hands a RecyclerView adapter to the library's custom list, and DialogListHelper passes
 * its arguments straight through to the library's single-choice list.
 */
package app.core

import androidx.annotation.ArrayRes
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.SingleChoiceListener
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.afollestad.materialdialogs.list.customListAdapter as mdCustomListAdapter

typealias DialogBuilder = MaterialDialog
typealias OptionDialog = MaterialDialog

/**
 * The library function is imported under another name, so this extension forwards to it instead of
 * calling itself.
 */
fun MaterialDialog.customListAdapter(adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager? = null) =
    mdCustomListAdapter(adapter, layoutManager)

/** Material Dialogs' single-choice list, under the two names the callers use. */
object DialogListHelper {

    // Entries come from the array resource or the items list; an initialSelection of -1 leaves no
    // entry preselected.
    fun setItems(dialog: MaterialDialog, @ArrayRes res: Int? = null, items: List<CharSequence>? = null, disabledIndices: IntArray? = null,
                 initialSelection: Int = -1, waitForPositiveButton: Boolean = true, selection: SingleChoiceListener = null) =
        dialog.listItemsSingleChoice(res, items, disabledIndices, initialSelection, waitForPositiveButton, selection = selection)

    // Same as setItems, with waitForPositiveButton fixed to true, so the chosen index reaches the
    // listener only when the positive button is pressed.
    fun show(dialog: MaterialDialog, @ArrayRes res: Int? = null, items: List<CharSequence>? = null, disabledIndices: IntArray? = null,
             initialSelection: Int = -1, selection: SingleChoiceListener = null) =
        setItems(dialog, res, items, disabledIndices, initialSelection, true, selection)
}
