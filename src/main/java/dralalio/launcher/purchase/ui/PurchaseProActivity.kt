/*
 * Shows the pro purchase screen and keeps it in step with the shared purchase model. A change
 * reported by the model, a resume, or a purchase flow that fails to start each makes refresh
 * derive one PurchaseState from the model and the network. setState then turns that state into
 * lockState, the status text, and which of the buy button and error views show. The model listener
 * is added in onCreate and removed in onDestroy.
 */
package dralalio.launcher.purchase.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.core.InternetManager
import app.core.NoNetworkView
import app.core.PlayServicesErrorView
import app.core.PurchaseModel
import com.android.billingclient.api.BillingClient
import common.PurchaseManager.PurchaseState
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext

/**
 * The pro screen: shows whether pro is unlocked and buys it through the store.
 */
class PurchaseProActivity : Activity(), PurchaseModel.PurchaseStateListener {

    /**
     * NONE holds only until the first setState; after it the lock is UNLOCKED for BOUGHT_SOMETHING
     * and LOCKED for every other state.
     */
    enum class LockState { NONE, LOCKED, UNLOCKED }

    private lateinit var launcher: LauncherContext
    private lateinit var internetManager: InternetManager

    var lockState = LockState.NONE
        private set
    var purchaseState = PurchaseState.WAITING_FOR_CONNECTION
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_pro)
        launcher = LauncherApplication.from(this)
        internetManager = InternetManager(this, launcher)
        findViewById<Button>(R.id.purchase_button).setOnClickListener { buy() }
        launcher.purchaseModel.addStateListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Resuming rereads the state, so network or billing changes made while away show at once.
        refresh()
    }

    override fun onDestroy() {
        launcher.purchaseModel.removeStateListener(this)
        super.onDestroy()
    }

    /**
     * The reported state is not used; the screen recomputes it from the whole model.
     */
    override fun onStateChanged(purchaseState: PurchaseModel.PurchaseState) = refresh()

    private fun buy() {
        // BUYING first shows the waiting text while the store's flow opens.
        setState(PurchaseState.BUYING)
        // A flow that does not start (or ends at once) leaves the screen as it was.
        if (launcher.purchaseModel.buy(this).responseCode != BillingClient.BillingResponseCode.OK) refresh()
    }

    fun refresh() {
        val model = launcher.purchaseModel
        // The checks run in order and the first match wins: a pro user sees the thank-you text
        // even offline, and a failed verification shows before missing billing or network.
        setState(when {
            model.state.isPro -> PurchaseState.BOUGHT_SOMETHING
            model.isVerificationRunning -> PurchaseState.VERIFICATION_RUNNING
            model.hasFailed -> PurchaseState.VERIFICATION_FAILED
            !model.isBillingReady -> PurchaseState.BILLING_CLIENT_NOT_READY
            !internetManager.hasInternet() -> PurchaseState.WAITING_FOR_CONNECTION
            else -> PurchaseState.SHOW_BUY_ANY
        })
    }

    private fun setState(state: PurchaseState) {
        purchaseState = state
        lockState = if (state == PurchaseState.BOUGHT_SOMETHING) LockState.UNLOCKED else LockState.LOCKED
        val stateView = findViewById<TextView>(R.id.purchase_state)
        val buyButton = findViewById<Button>(R.id.purchase_button)
        // Every optional view is hidden first, so each state shows only what its branch turns on
        // again.
        findViewById<View>(R.id.state_message).visibility = View.GONE
        findViewById<View>(R.id.state_button).visibility = View.GONE
        buyButton.visibility = View.GONE
        when (state) {
            PurchaseState.SHOW_BUY_SUB, PurchaseState.SHOW_BUY_ANY -> {
                stateView.setText(R.string.purchase_pro_locked)
                buyButton.visibility = View.VISIBLE
            }
            PurchaseState.BOUGHT_SOMETHING -> stateView.setText(R.string.purchase_pro_thank_you)
            PurchaseState.VERIFICATION_FAILED -> {
                stateView.setText(R.string.purchase_failed)
                buyButton.visibility = View.VISIBLE
            }
            PurchaseState.WAITING_FOR_CONNECTION -> {
                stateView.setText(R.string.purchase_pro_locked)
                // Without a network only the no-network view shows; the buy button stays hidden.
                NoNetworkView(this, internetManager).showNoNetworkState()
            }
            PurchaseState.BILLING_CLIENT_NOT_READY -> {
                stateView.setText(R.string.purchase_pro_locked)
                PlayServicesErrorView(this).show()
            }
            PurchaseState.VERIFICATION_RUNNING, PurchaseState.BUYING -> stateView.setText(R.string.purchase_pro_waiting)
        }
    }

    companion object {
        fun start(launcher: LauncherContext, activity: Activity) {
            activity.startActivity(Intent(activity, PurchaseProActivity::class.java))
        }

        fun launch(launcher: LauncherContext, activity: Activity) = start(launcher, activity)
    }
}
