package app.core

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/**
 * An error state of the pro screen: a message and an optional button in its state area.
 */
open class BaseStateView(private val activity: PurchaseProActivity) {
  val rootView: View = activity.findViewById(R.id.state_root)
  val messageView: TextView = activity.findViewById(R.id.state_message)
  val buttonView: Button = activity.findViewById(R.id.state_button)
  val context: Context get() = activity

  fun textView() = messageView

  fun activity() = activity

  open fun showNoNetworkState() {}

  open fun show() {}
}
