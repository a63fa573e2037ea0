/*
 * Makes the state view's text visible and fills it with the error message for devices lacking Play
 * services.
 */
package app.core

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

class PlayServicesErrorView(activity: PurchaseProActivity) : BaseStateView(activity) {
    override fun show() {
        val textView = textView()
        textView.visibility = View.VISIBLE
        textView.setText(activity().getText(R.string.error_no_play_services))
    }
}
