package app.core

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseModel {
    private var purchases: List<ResourceItem> = emptyList()

    suspend fun compareWithDatabaseAndVerifyIfNeeded(list: List<ResourceItem>) {
        // List equality is element by element and order-sensitive, so the same purchases in
        // another order still trigger a refresh.
        val verifyPurchases = withContext(Dispatchers.IO) { needsVerification(list) }
        if (verifyPurchases) startRefresh()
    }

    // True when the given purchases differ from the stored ones
    private fun needsVerification(list: List<ResourceItem>): Boolean = list != getPurchaseHistory()

    fun startRefresh() {         }

    suspend fun showPurchaseHistory(activity: Activity) {
        val dialogTitle = activity.getString(R.string.dialog_debug_order_id)
        // Only the history read runs on IO; the dialog is built after withContext returns to the
        // caller's dispatcher.
        val orderIds = withContext(Dispatchers.IO) { purchaseSummary() }
        MaterialDialog(activity).apply {
            title(text = dialogTitle)
            message(text = orderIds)
            positiveButton(R.string.dialog_debug_copy, click = CopyOrderIdAction(this, dialogTitle, orderIds))
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    /**
     * Keys are separated by a blank line; an empty history yields an empty message.
     */
    private fun purchaseSummary() = getPurchaseHistory().joinToString("\n\n") { it.key }

    private fun getPurchaseHistory(): List<ResourceItem> { return purchases        }

    class CopyOrderIdAction(private val dialog: MaterialDialog, orderId: String, private val content: String) : (MaterialDialog) -> Unit {
        override fun invoke(p1: MaterialDialog) {
            val clipboardManager = this.dialog.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The full summary serves as both clip label and text.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(content, content))
            Toast.makeText(this.dialog.context, "✅", Toast.LENGTH_SHORT).show()
        }

    }
}
