/*
 * Tracks the app's in-app purchases and works out whether pro counts as bought. Billing results
 * are queued on a channel, matched against stored rows, and any difference starts a verification
 * job. That job posts each unverified purchase to a backend, keeps the returned JWT only if
 * verifyJwt accepts it, writes it and flag bits to the item store, and then acknowledges the
 * purchase with billing. A LiveData observer on the store recomputes PurchaseState, refreshes the
 * cached purchase list and tells state and warning listeners. Only one verification job runs at a
 * time.
 */
package app.core

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.stub.PurchaseBackendStandIn
import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import dralalio.launcher.util.ServerConnectionException
import dralalio.launcher.util.verifyJwt
import dralalio.launcher.util.logError
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.auth0.android.jwt.JWT
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered as billing's listener for purchase updates and connection state; those callbacks only
 * queue results or flip billingReady, and the real work runs in coroutines on the host scope.
 */
class PurchaseModel(private val host: LauncherContext) : PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * In-memory copy of the stored items, replaced only by refreshPurchases after the store's
     * observer fires; it stays empty until the first observation completes, and needsVerification
     * and the order-id dialog read it.
     */
    private var purchases: List<ResourceItem> = emptyList()

    suspend fun compareWithDatabaseAndVerifyIfNeeded(list: List<ResourceItem>) {
        // List equality is ordered and uses ResourceItem's equals, so the same purchases in
        // another order also count as different and start a refresh.
        val verifyPurchases = withContext(Dispatchers.IO) { needsVerification(list) }
        if (verifyPurchases) startRefresh()
    }

    // True when the given purchases differ from the stored ones
    private fun needsVerification(list: List<ResourceItem>): Boolean = list != getPurchaseHistory()

    /**
     * While refreshJob is active the call returns without notifying anyone. The delay and counters
     * are new holders starting at zero, so each job begins with no back-off and no failures
     * counted.
     */
    fun startRefresh() {
        if (refreshJob?.isActive == true) return
        refreshJob = config.launch { verifyPurchases(DelayHolder(0L), CounterHolder(0), CounterHolder(0)) }
        // Called after launch, so listeners that read isVerificationRunning already see the new
        // job as active.
        notifyStateChanged()
    }

    suspend fun showPurchaseHistory(activity: Activity) {
        val dialogTitle = activity.getString(R.string.dialog_debug_order_id)
        // Reads the cached list off the main thread; the dialog is then built on the calling
        // context, which must be able to show UI.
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
     * Joins the key of every cached item with a blank line between them; an empty cache gives an
     * empty message.
     */
    private fun purchaseSummary() = getPurchaseHistory().joinToString("\n\n") { it.key }

    private fun getPurchaseHistory(): List<ResourceItem> { return purchases        }

    fun showPurchases(activity: Activity) = config.launch { showPurchaseHistory(activity) }

    class CopyOrderIdAction(private val dialog: MaterialDialog, orderId: String, private val content: String) : (MaterialDialog) -> Unit {
        override fun invoke(p1: MaterialDialog) {
            val clipboardManager = this.dialog.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label and the clip text are both the full dialog message, so every listed
            // id is copied.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(content, content))
            Toast.makeText(this.dialog.context, "✅", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Listener for purchase updates
     */
    private inner class PurchasesObserver : Observer<List<ResourceItem>> {

        /**
         * Each emission of the store's items launches its own coroutine, so two runs can overlap
         * when the store changes quickly.
         */
        override fun onChanged(purchases: List<ResourceItem>) {
            config.launch {
                // Evaluate the purchases off the main thread
                val purchaseState = withContext(Dispatchers.IO) {
                    PurchaseProcessor.fetchPurchaseResult(this@PurchaseModel, config, purchases)
                }
                val newSkus = purchaseState.skus

                // Query the details of every new sku, then raise the warning flag
                if (newSkus.isNotEmpty()) {
                    // queryDetails marks each sku as loaded, so later evaluations leave it out of
                    // skus.
                    withContext(Dispatchers.Main) {
                        newSkus.forEach { detailsLoader.queryDetails(it, null) }
                    }
                    updateWarningState(true)
                }

                // The new state comes from the observed list itself, not from the cache, which
                // refreshPurchases re-reads from the store afterwards.
                applyBillingState(updateBillingState(purchaseState))
                refreshPurchases()
            }
        }
    }

    /**
     * Process acknowledgment result
     */
    private inner class AcknowledgeListener(
        private val cont: Continuation<Unit>,
        private val purchase: Purchase
    ) : AcknowledgePurchaseResponseListener {

        /**
         * Billing calls this once per acknowledgement, and the continuation must be resumed
         * exactly once: success returns early, and every other code falls through to the single
         * resumeWithException.
         */
        override fun onAcknowledgePurchaseResponse(result: BillingResult) {
            when (result.responseCode) {
                0 -> {
                    // Successfully acknowledged the purchase
                    setBillingReady()
                    cont.resume(Unit)
                    return
                }
                -1 -> {
                    // Service disconnected
                    billingClient.endConnection()
                }
                // Codes 2 and 6 skip the extra log line but still fail below.
                2, 6 -> {
                }
                else -> {
                    BRException(result).logError()
                }
            }

            // Every unsuccessful response ends up as a failed purchase
            val ex = BRException(result)
            ErrorLogger.logExceptionDetails(ex, "Acknowledgment failed")

            // Wrapping the billing result in a PVException lets verifyPurchases handle an
            // acknowledgement failure the same way as a backend refusal.
            cont.resumeWithException(
                PVException(
                    if (ex.isSuccess) 0 else 6, PurchaseDetail(purchase), BRException(result)
                )
            )
        }
    }

    inner class PurchaseVerificationContinuation {
        inner class PublishStepSuspendAction(private val listener: Listener) {
            /**
             * Runs one full refresh-and-acknowledge pass of the outer model and lets its
             * PVException propagate.
             */
            suspend fun invoke() {
                refreshJwtAndAcknowledgePurchases()
            }
        }
    }

    class PublishTaskSuspendAction(
        private val item: ResourceItem,
        private val model: PurchaseModel,
        private val callback: Callbacks.Callback,
    ) {
        /**
         * Posts the held item through the model; a refusal surfaces as the PVException that
         * publishItem throws.
         */
        suspend fun invoke() {
            model.publishItem(item)
        }
    }

    /**
     * Makes at most six attempts at a full pass. The holders carry the back-off delay and the
     * failure counts across attempts. With startRefresh's zeros, a failure that is not retryable
     * leaves the delay at 0, so the next attempt follows at once.
     */
    private suspend fun verifyPurchases(retryDelay: DelayHolder, failureCount: CounterHolder, retryableCount: CounterHolder) {
        var verificationSuccessful = false
        repeat(6) { attempt ->
            // A successful refresh ends the attempts: the remaining iterations do nothing.
            if (verificationSuccessful) return@repeat
            try {
                Log.d(TAG, "refreshJwtAndAcknowledgePurchases (attempt #$attempt)")
                // The pass does network and store work, so it runs on the IO dispatcher. Any
                // exception other than PVException leaves the loop and ends the job without the
                // final state update.
                withContext(Dispatchers.IO) { refreshJwtAndAcknowledgePurchases() }
                verificationSuccessful = true
                return@repeat
            } catch (e: PVException) {
                Log.e(TAG, "Verification failed: $e")
                if (e.isRetryable) {
                    // Example: a first retryable failure waits 6 000 ms and leaves 12 000 ms for
                    // the next wait. Any wait after that is 16 000 ms, the cap.
                    if (retryDelay.delay < 6_000L) retryDelay.delay = 6_000L
                    failureCount.count++
                    retryableCount.count++
                    if (retryableCount.count >= 2) {
                        // moves on to the next attempt without the back-off delay
                        return@repeat
                    }
                }

                // Reached by every failure that is not retryable and only by the first retryable
                // one; from the second retryable failure on, the error record, wait and doubling
                // are all skipped.
                setLastError(e)
                if (failureCount.count >= 4) {
                    setBillingReady(true)
                    notifyStateChanged()
                }

                // For a failure that reports isSuccess, the warning and billingReady stay set
                // until internetManager.awaitNetwork() returns, then both are cleared; the
                // attempt's wait follows after that.
                if (e.isSuccess) {
                    setSubscriptionWarning(true)
                    setBillingReady(true)
                    notifyStateChanged()

                    internetManager.awaitNetwork()
                    setSubscriptionWarning(false)
                    setBillingReady(false)
                    notifyStateChanged()
                }
            }
            delay(retryDelay.delay)
            // Runs after every failed attempt that reaches the wait; from a delay of 0 the value
            // stays 0.
            retryDelay.delay = (retryDelay.delay * 2.0).toLong().coerceAtMost(16_000L)
        }
        Log.i(TAG, "finishing verification: verificationSuccessful=$verificationSuccessful")
        // Runs once after all six iterations, whatever their outcome: success clears the stored
        // error, otherwise billingReady is forced on.
        setRestoring(false)
        if (verificationSuccessful) setLastError(null) else setBillingReady(true)
        notifyStateChanged()
    }

    private fun restoreItems(purchases: List<ResourceItem>, items: List<ResourceItem>) {
        itemDao.insertAll(purchases)

        // Every row is written first, then the flags of the second list are rewritten;
        // restorePurchases passes the rows that already hold a JWT.
        items.forEach {
            // clears bit 0x10 and sets bits 1, 2, 8 and 4
            val flags = it.flags and 0x10.inv() or 1 or 2 or 8 or 4
            // Example: stored flags 0x13 become 0x0F. Rows are addressed by title, which holds the
            // purchase token.
            itemDao.updateIntByKey(it.title, flags)
        }
    }

    /**
     * Unbounded, so trySend from billing callbacks never fails for lack of room; the loop in init
     * consumes results one at a time, in arrival order.
     */
    private val purchaseEventsChannel by lazy { Channel<Purchase.PurchasesResult>(Channel.UNLIMITED) }

    private val TAG = "PurchaseModel"
    /**
     * The host itself is the scope, and every launch in this class runs there unless a dispatcher
     * is given.
     */
    private val config: CoroutineScope = host
    private val itemDao: ItemDao = PurchaseDao(host.database)
    /**
     * Built with this model as listener, but it connects only when init calls startConnection.
     */
    private val billingClient = BillingClient.newBuilder(host.context).setListener(this).enablePendingPurchases().build()
    private val internetManager = InternetManager(host.context, host)
    private val detailsLoader = DetailsLoader()
    private val stateListeners = ArrayList<PurchaseStateListener>()
    private val warningListeners = ArrayList<WarningListener>()
    private var refreshJob: Job? = null
    private var lastError: PVException? = null
    private var billingReady = false
    private var restoring = false
    private var subscriptionWarning = false

    /**
     * Replaced only by applyBillingState, and it reads as not purchased until the store's observer
     * computes the first state.
     */
    var state = PurchaseState(false)
        private set
    /**
     * Three more read-only names for the same object.
     */
    val purchaseState get() = state
    val status get() = state
    fun state() = state

    /** What the pro screen shows while no purchase counts. */
    val isBillingReady get() = billingReady
    /**
     * True from startRefresh until verifyPurchases returns.
     */
    val isVerificationRunning get() = refreshJob?.isActive == true

    /** The purchase outcome the info cards show. */
    var hasFailed = false
        private set
    /**
     * Set only by updateWarningState, which the observer calls with true when new verified skus
     * appear; nothing here sets it back.
     */
    var hasCompleted = false
        private set

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block must stay
     * after the fields it uses; placed earlier, config, itemDao and billingClient would still be
     * null.
     */
    init {
        config.launch {
            // The observer is never removed, so it lives as long as the store's LiveData.
            @Suppress("UNCHECKED_CAST")
            (itemDao.observeItems() as LiveData<List<ResourceItem>>).observeForever(PurchasesObserver())
            // The loop suspends on the channel for the life of the scope; only OK results are
            // processed, and the others are dropped.
            for (result in purchaseEventsChannel) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) onBillingPurchases(result.purchasesList ?: emptyList())
            }
        }
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            setBillingReady()
            notifyStateChanged()
            // After every successful connection, billing's current in-app purchases are queued so
            // the collector compares them with the cache.
            purchaseEventsChannel.trySend(billingClient.queryPurchases(BillingClient.SkuType.INAPP))
        }
    }

    override fun onBillingServiceDisconnected() {
        setBillingReady(false)
        notifyStateChanged()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Only queues the result; the collector in init does all processing.
        purchaseEventsChannel.trySend(Purchase.PurchasesResult(result, purchases ?: emptyList()))
    }

    /** Purchases from billing, as rows: a known purchase keeps its stored row. */
    private suspend fun onBillingPurchases(list: List<Purchase>) {
        // Matching is against the cached list, not the store. Example: a known token keeps its row
        // with JWT and flags. A new token becomes a row with an empty JWT and flags 0, which
        // differs from the cache and starts a refresh.
        compareWithDatabaseAndVerifyIfNeeded(list.map { p -> getPurchaseHistory().find { it.title == p.purchaseToken } ?: p.toItem(null, 0) })
    }

    /**
     * The rows read back use title for the token, url for the sku, key for the order id and
     * category for the JWT, with an empty string meaning not yet verified.
     */
    private fun Purchase.toItem(jwt: String?, flags: Int) = ResourceItem(purchaseToken, sku, purchaseTime, orderId, jwt ?: "", flags)

    private fun queryBillingPurchases(): List<Purchase> = billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList ?: emptyList()

    /**
     * Sends every purchase not yet verified to the backend; a verified one is stored with its JWT
     * and acknowledged. A refusal doesn't stop the others: the first one is thrown at the end.
     */
    private suspend fun refreshJwtAndAcknowledgePurchases() {
        // Stored rows are read once per pass and matched to billing's purchases by token.
        val stored = itemDao.getItems().orEmpty().filterNotNull()
        var refused: PVException? = null
        for (purchase in queryBillingPurchases()) {
            val row = stored.find { it.title == purchase.purchaseToken }
            // A purchase is skipped only when a row exists, that row has a JWT and billing reports
            // it acknowledged; in any other case it is posted again, even if its JWT is already
            // stored.
            if (row != null && row.category.isNotEmpty() && purchase.isAcknowledged) continue
            val item = purchase.toItem(row?.category, row?.flags ?: 0)
            // A new purchase gets its row before the post, because publishItem writes the JWT and
            // flags into the existing row by token.
            if (row == null) itemDao.insertAll(listOf(item))
            try {
                publishItem(item)
            } catch (e: PVException) {
                // Only the first refusal is kept; the purchases after it are still posted.
                if (refused == null) refused = e
                continue
            }
            // Acknowledgement follows only a successful post, so billing is not told of a purchase
            // the backend refused.
            if (!purchase.isAcknowledged) {
                withContext(Dispatchers.Main) {
                    // suspendCoroutine parks the pass until AcknowledgeListener resumes it. A
                    // failed acknowledgement throws from here, and the loop does not catch it, so
                    // the pass ends before any later purchases.
                    suspendCoroutine<Unit> { cont ->
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(), AcknowledgeListener(cont, purchase))
                    }
                }
            }
        }
        refused?.let { throw it }
    }

    /**
     * Asks the launcher's backend to verify one purchase; its answer is the purchase's JWT.
     */
    private fun publishItem(item: ResourceItem) {
        // connection is assigned only if opening and writing the form body succeed, so the finally
        // below always has a connection to close.
        val connection = try {
            (URL(backendUrl()).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 15_000
                readTimeout = 15_000
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // The body is written inside apply, so an IOException while connecting or sending
                // is caught by the first catch.
                outputStream.use { it.write("purchase_token=${item.title}&sku=${item.url}".toByteArray()) }
            }
        } catch (e: IOException) {
            throw PVException(0, item, ServerConnectionException(true, e))
        }
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                // Example: HTTP 503 gives code 2 with the first argument true, and HTTP 404 gives
                // code 6 with it false.
                throw PVException(if (code >= 500) 2 else 6, item, ServerConnectionException(code >= 500, null, "Verification refused: HTTP $code"))
            }
            val jwt = connection.inputStream.bufferedReader().use { it.readText() }.trim()
            // The answer counts only if its did, issuer and signature check out; the backend's
            // public key is not in this source, so with no key every answer is refused.
            try {
                // Any exception from verifyJwt, whatever its type, becomes a PVException with code
                // 6, the same code as an HTTP 4xx refusal.
                verifyJwt(JWT(jwt), SignatureVerifier.Callback(host.deviceInfo.id, null))
            } catch (e: Exception) {
                throw PVException(6, item, e)
            }
            itemDao.updateStringField(item.title, jwt)
            // Example: flags 0x10 become 0x03; bits 4 and 8 keep their previous values.
            itemDao.updateIntByKey(item.title, item.flags and 0x10.inv() or 1 or 2)
        } catch (e: IOException) {
            // A failure while reading the response maps to code 0, the same as a failure to
            // connect.
            throw PVException(0, item, ServerConnectionException(true, e))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The backend's address from the setting PURCHASE_BACKEND_URL: by default "loopback", which
     * starts the local stand-in and points there; "backend" names the launcher's own backend, and
     * any other value is the address itself.
     */
    private fun backendUrl(): String {
        // The setting is read on each call to publishItem, so a changed value applies to the next
        // post.
        val setting = host.sharedPreferences.getString("dralalio.launcher.key.PURCHASE_BACKEND_URL", "loopback")!!
        return when (setting) {
            "backend" -> "https://launcher-backend.example/purchases/verify"
            "loopback" -> PurchaseBackendStandIn.start()
            else -> setting
        }
    }

    /**
     * Shows the restoring state, rebuilds rows from billing while keeping stored JWTs and flags,
     * and writes them. startRefresh is called after the IO block, so the job reads the rewritten
     * rows.
     */
    fun restorePurchases() {
        config.launch {
            setRestoring(true)
            notifyStateChanged()
            withContext(Dispatchers.IO) {
                val stored = itemDao.getItems().orEmpty().filterNotNull()
                // Example: a token with a stored JWT keeps it and its flags, while an unknown
                // token becomes a row with no JWT and flags 0 that restoreItems stores but does
                // not re-flag.
                val rows = queryBillingPurchases().map { p -> stored.find { it.title == p.purchaseToken }?.let { p.toItem(it.category, it.flags) } ?: p.toItem(null, 0) }
                restoreItems(rows, rows.filter { it.category.isNotEmpty() })
            }
            startRefresh()
        }
    }

    /** Starts the store's buy flow for pro; the outcome comes to onPurchasesUpdated. */
    fun buy(activity: Activity) = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku("pro").build())

    /** Drops every stored JWT and flag: no purchase counts until it is verified again. */
    fun clearPurchases() {
        config.launch(Dispatchers.IO) { itemDao.updateIntField(null, 0) }
    }

    /**
     * With notifyNow, the listener is called at once, synchronously, with the current state.
     */
    fun addStateListener(listener: PurchaseStateListener, notifyNow: Boolean = true) {
        stateListeners.add(listener)
        if (notifyNow) notifyListener(listener)
    }

    fun addListener(listener: PurchaseStateListener, notifyNow: Boolean) = addStateListener(listener, notifyNow)

    fun removeStateListener(listener: PurchaseStateListener) {
        stateListeners.remove(listener)
    }

    fun addWarningListener(listener: WarningListener) {
        warningListeners.add(listener)
    }

    /**
     * Each listener gets the same state through all five callbacks; the interface defaults do
     * nothing, so an implementer sees only the ones it overrides.
     */
    private fun notifyListener(listener: PurchaseStateListener) {
        listener.onPurchaseStateChanged(state)
        listener.onStateChanged(state)
        listener.purchaseStateChanged(state)
        listener.setPurchaseState(state)
        listener.onMediaChanged(state)
    }

    private fun notifyStateChanged() {
        // Dispatch is launched, so listeners run later on the scope. The snapshot copy lets a
        // listener add or remove listeners while it is being notified.
        config.launch { stateListeners.toList().forEach { notifyListener(it) } }
    }

    private fun setLastError(e: PVException?) {
        lastError = e
        // hasFailed mirrors whether an error is stored; clearing with null resets it without
        // telling warning listeners.
        hasFailed = e != null
        if (e != null) config.launch { warningListeners.forEach { it.getPurchaseState() } }
    }

    private fun setBillingReady(ready: Boolean = true) {
        billingReady = ready
    }

    private fun setRestoring(restoring: Boolean) {
        this.restoring = restoring
    }

    private fun setSubscriptionWarning(warning: Boolean) {
        subscriptionWarning = warning
        // Only listeners whose own reported warning differs from the new value are told.
        config.launch { warningListeners.forEach { if (it.getSubscriptionWarning() != warning) it.isWarningAllowed() } }
    }

    private fun updateWarningState(completed: Boolean) {
        hasCompleted = completed
        // Unlike the other setters, this one tells listeners directly on the calling coroutine
        // instead of launching.
        warningListeners.forEach { it.isWarningAllowed() }
    }

    private fun updateBillingState(result: PurchaseProcessor.Result) = PurchaseState(result.isPurchased)

    private fun applyBillingState(newState: PurchaseState) {
        state = newState
        notifyStateChanged()
    }

    private suspend fun refreshPurchases() {
        // Assigned after the IO read returns, on the caller's context.
        purchases = withContext(Dispatchers.IO) { itemDao.getItems().orEmpty().filterNotNull() }
    }

    /**
     * Evaluates the stored purchases: pro needs a verified one, and the skus seen for the first
     * time are returned for their details to be loaded.
     */
    private object PurchaseProcessor {
        class Result(val skus: List<String>, val isPurchased: Boolean)

        fun fetchPurchaseResult(model: PurchaseModel, scope: CoroutineScope, purchases: List<ResourceItem>): Result {
            /**
             * Only visible rows with a non-empty JWT count, so unverified rows cannot make
             * isPurchased true.
             */
            val verified = purchases.filter { it.isVisibleItem && it.category.isNotEmpty() }
            /**
             * Example: two verified 'pro' rows with 'pro' not yet loaded give skus ['pro'] and
             * isPurchased true; once 'pro' is loaded, the same rows give no skus.
             */
            return Result(verified.map { it.url }.distinct().filter { it !in model.detailsLoader.loaded }, verified.isNotEmpty())
        }
    }

    /** Keeps the skus whose details were asked for; the billing stand-in has no sku details. */
    private class DetailsLoader {
        val loaded = HashSet<String>()

        fun queryDetails(sku: String, callback: ((String) -> Unit)?) {
            // Records the sku and invokes the callback, if any, at once with that sku.
            loaded.add(sku)
            callback?.invoke(sku)
        }
    }

    /**
     * Mutable boxes that verifyPurchases updates across attempts; startRefresh passes new ones
     * each time.
     */
    class DelayHolder(var delay: Long)

    class CounterHolder(var count: Int)

    interface Listener

    interface Callbacks {
        interface Callback
    }

    /** The purchase state; every pro check reads it. No purchase, no pro. */
    class PurchaseState(val isPurchased: Boolean) {
        /**
         * All five getters return isPurchased unchanged.
         */
        val isPro get() = isPurchased
        val isProUser get() = isPurchased
        val isProPurchased get() = isPurchased
        val isPremiumEnabled get() = isPurchased
        fun isFreeTrial() = isPurchased
    }

    typealias State = PurchaseState

    /** Told of every state change; each implementer overrides the method it uses. */
    interface PurchaseStateListener {
        fun onPurchaseStateChanged(state: State) {}
        fun onStateChanged(purchaseState: PurchaseState) {}
        fun purchaseStateChanged(state: PurchaseState) {}
        fun setPurchaseState(state: PurchaseState) {}
        fun onMediaChanged(state: PurchaseState) {}
    }

    /** Told when verification fails (getPurchaseState) and when the warning changes. */
    interface WarningListener {
        /**
         * setSubscriptionWarning reads this to decide which listeners to tell.
         */
        fun getSubscriptionWarning(): Boolean
        fun isWarningAllowed()
        fun getPurchaseState()
    }
}

/** MediaOutputMonitor names it Model. */
typealias Model = PurchaseModel
