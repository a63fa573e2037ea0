/*
 * Finds the rename dialog's views inside the home activity's root view once, at construction. It
 * gives the list a vertical linear layout and gives the reply field the launcher's text typeface.
 * show makes the root visible, and setText passes text on to the activity's current screen handle.
 */
package app.core

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout

class RenameDialogController(private val launcher: LauncherContext, private val activity: HomeActivity) {
    val rootView: View
    val dialog: MaxLayout
    val replyEditText: EditText
    val recyclerView: RecyclerView

    fun show() {
        rootView.visibility = View.VISIBLE
    }

    fun setText(text: CharSequence) {
        // Does nothing when the current screen handle is not a ReplyPanel.
        (activity.screenHandle as? ReplyPanel)?.setReplyText(text)
    }

    /**
     * This runs during construction, so the activity's root view must already contain these ids
     * when the controller is created.
     */
    init {
        rootView = activity.rootView.findViewById(R.id.action_root_view)
        dialog = rootView.findViewById(R.id.dialog)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        replyEditText = rootView.findViewById(R.id.reply_edit_text)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        replyEditText.typeface = launcher.fontManager.textTypeface
    }
}
