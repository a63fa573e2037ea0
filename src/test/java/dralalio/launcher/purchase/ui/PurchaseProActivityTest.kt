/*
 * Drives the pro purchase screen end to end under Robolectric. The tests open the screen by typing
 * "/pro" into the home search and add store purchases through BillingClient.testOnlyAddPurchase.
 * They then wait for the shared purchase model to verify them. A refused or unverifiable purchase
 * must leave pro locked while its row stays stored, so the tests also read the purchase table and
 * the "/purchases" dialog. Verification runs on other threads, so each check after a change goes
 * through settleUntil.
 */
package dralalio.launcher.purchase.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import dralalio.launcher.util.CustomSearchView
import android.widget.TextView
import app.core.ActionType
import app.core.PurchaseDao
import com.android.billingclient.api.BillingClient
import common.PurchaseManager.PurchaseState
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.stub.LoopbackServer
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {

    /**
     * Polls rather than idling once, because answers from other threads post back to the main
     * looper. Each round idles the looper, then sleeps 20 ms. With the default done it runs for
     * the whole time: settleUntil(2) pumps for about 2000 ms.
     */
    private fun settleUntil(seconds: Int = 2, done: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One last idle after the loop runs any work posted by the round that met the condition
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun type(home: HomeActivity, command: String) {
        // Clicks the floating button only when search mode is not already on, so two commands
        // typed in a row do not toggle search off.
        if (LauncherApplication.from(home).adapterFactory.currentType() != ActionType.SEARCH) home.findViewById<View>(R.id.large_fab).performClick()
        settleUntil(1)
        // Submitting the query (true) is what runs a slash command such as "/pro".
        home.findViewById<CustomSearchView>(R.id.toolbar_search_view).setQuery(command, true)
        settleUntil(1)
    }

    private fun stateText(activity: Activity) = activity.findViewById<TextView>(R.id.purchase_state).text.toString()

    @Test
    fun boughtProIsRefusedByTheBackendAndStaysLocked() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        type(home, "/pro")
        // Robolectric does not start activities itself, so the screen is built from the intent
        // home recorded as started.
        val pro = Robolectric.buildActivity(PurchaseProActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        settleUntil(1)
        assertEquals(PurchaseProActivity.LockState.LOCKED, pro.lockState)
        assertEquals(home.getString(R.string.purchase_pro_locked), stateText(pro))

        // The store has nothing to sell: the buy flow ends cancelled and the screen stays unpaid.
        pro.findViewById<Button>(R.id.purchase_button).performClick()
        settleUntil(1)
        assertEquals(home.getString(R.string.purchase_pro_locked), stateText(pro))

        // A purchase the store reports goes to verification, which the backend refuses.
        BillingClient.testOnlyAddPurchase("pro")
        // Verification goes out to the backend, so this waits up to 20 s for VERIFICATION_FAILED.
        settleUntil(20) { pro.purchaseState == PurchaseState.VERIFICATION_FAILED }
        assertEquals(home.getString(R.string.purchase_failed), stateText(pro))
        assertFalse(launcher.purchaseModel.state.isPro)
        assertEquals(PurchaseProActivity.LockState.LOCKED, pro.lockState)

        // The refused purchase is stored without a JWT; /purchases lists its order id.
        var stored: List<app.core.ResourceItem?> = emptyList()
        // The table is read on its own thread and joined, so stored is set before the assertions
        // read it.
        thread { stored = PurchaseDao(launcher.database).getItems().orEmpty() }.join()
        assertEquals(listOf("test-token-pro"), stored.map { it!!.title })
        assertEquals("", stored[0]!!.category)
        type(home, "/purchases")
        settleUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.contains("test-order-pro"))
        dialog.dismiss()

        // /restore verifies again (refused again) and /clearpurchases leaves no flags; pro stays locked.
        type(home, "/restore")
        settleUntil(5)
        type(home, "/clearpurchases")
        settleUntil(5)
        thread { stored = PurchaseDao(launcher.database).getItems().orEmpty() }.join()
        // Clearing keeps the row but sets its flags back to 0.
        assertEquals(listOf(0), stored.map { it!!.flags })
        assertFalse(launcher.purchaseModel.state.isPro)
    }

    private fun openPro(home: HomeActivity): PurchaseProActivity {
        type(home, "/pro")
        return Robolectric.buildActivity(PurchaseProActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { settleUntil(1) }
    }

    /**
     * Rows come back nullable, so nulls are dropped.
     */
    private fun storedRows(home: HomeActivity): List<app.core.ResourceItem> {
        var stored: List<app.core.ResourceItem?> = emptyList()
        thread { stored = PurchaseDao(LauncherApplication.from(home).database).getItems().orEmpty() }.join()
        return stored.filterNotNull()
    }

    @Test
    fun aJwtShapedAnswerThatCannotBeVerifiedLeavesProLocked() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        // The test's own backend answers 200 (once let go) with a JWT for this device from the backend's issuer.
        val claims = JSONObject().put("iss", "launcher-backend").put("did", launcher.deviceInfo.id).toString()
        // Three dot-joined segments in a JWT's shape. The middle one is the claims JSON,
        // base64url-encoded without padding. The first and last are fixed strings, so the answer
        // is well formed but cannot verify.
        val jwt = "eyJhbGciOiJSUzI1NiIsInR5cCI6IkpXVCJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".c2lnbmF0dXJl"
        val answer = CountDownLatch(1)
        // The handler blocks on the latch, so verification stays running until the test counts it
        // down. That window is what lets the waiting text be checked.
        val backend = LoopbackServer("test-backend") { _, _ -> answer.await(); LoopbackServer.Response("200 OK", jwt) }
        // commit() stores the backend address synchronously, before the screen opens and
        // verification starts.
        launcher.preferences.edit().putString("dralalio.launcher.key.PURCHASE_BACKEND_URL", "http://127.0.0.1:${backend.port}/").commit()
        val pro = openPro(home)

        BillingClient.testOnlyAddPurchase("pro")
        settleUntil(10) { pro.purchaseState == PurchaseState.VERIFICATION_RUNNING }
        assertEquals(home.getString(R.string.purchase_pro_waiting), stateText(pro))
        answer.countDown()
        settleUntil(20) { pro.purchaseState == PurchaseState.VERIFICATION_FAILED }
        assertEquals(PurchaseProActivity.LockState.LOCKED, pro.lockState)
        assertFalse(launcher.purchaseModel.state.isPro)
        assertEquals(listOf(""), storedRows(home).map { it.category })
    }

    @Test
    fun aRefusedPurchaseDoesNotStopTheOthers() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        BillingClient.testOnlyAddPurchase("pro")
        BillingClient.testOnlyAddPurchase("plus")
        // Both purchases are verified by the shared model with no screen open. The wait ends only
        // once no verification runs and both rows are stored.
        settleUntil(20) { !launcher.purchaseModel.isVerificationRunning && storedRows(home).size == 2 }
        assertTrue(launcher.purchaseModel.hasFailed)
        type(home, "/purchases")
        settleUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text
        // The dialog text is the failure message, so a missing order id shows what was listed.
        assertTrue(text.toString(), "test-order-pro" in text && "test-order-plus" in text)
    }

    @Test
    fun theScreenTellsWhenTheStoreIsNotReady() {
        val home = Start.openHome()
        val pro = openPro(home)
        // The store's billing service goes away.
        LauncherApplication.from(home).purchaseModel.onBillingServiceDisconnected()
        settleUntil(1)
        assertEquals(PurchaseState.BILLING_CLIENT_NOT_READY, pro.purchaseState)
        assertEquals(home.getString(R.string.error_no_play_services), pro.findViewById<TextView>(R.id.state_message).text.toString())
    }
}
