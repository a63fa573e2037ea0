/*
 * Shows the no-network error state by making the root and message visible and, when
 * SdkVersions.isQOrLater holds, a button that asks the InternetManager to open internet settings.
 */
package app.core

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.SdkVersions

/**
 * Represents a view with error state when there are no Internet connection
 */
class NoNetworkView(activity: PurchaseProActivity, private val listener: InternetManager) : BaseStateView(activity) {

  override fun showNoNetworkState() {
    rootView.visibility = View.VISIBLE
    messageView.visibility = View.VISIBLE
    messageView.text = context.getText(R.string.error_no_network)

    // Otherwise the button's visibility, text and click handler are left untouched here.
    if (SdkVersions.isQOrLater) {
      buttonView.visibility = View.VISIBLE
      buttonView.text = context.getText(R.string.error_no_network_button)
      buttonView.setOnClickListener { listener.openInternetSettings() }
    }
  }
}
