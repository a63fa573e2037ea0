/*
 * Helpers for intents, StrictMode, geocoder addresses, billing log text, error reporting and
 * widget provider info, written as top-level and extension functions. The error helpers all hand
 * off to ErrorReporter, and the AppUtils object forwards to the top-level functions for callers
 * that use it.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.StrictMode
import app.core.ErrorLogger as ErrorReporter
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK are always added, and
 * FLAG_ACTIVITY_TASK_ON_HOME only when removeHistory is true, which is the default; the same
 * intent is changed in place and returned so the call can be chained.
 */
fun Intent.withTaskFlags(removeHistory: Boolean = true): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (removeHistory) addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
    return this
}

/**
 * The leak detectors are enabled on every API level, while the three checks after them are gated
 * by SdkVersions; the same builder is returned so the caller can add more checks and build it.
 */
fun configureStrictMode(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder {
    builder.detectLeakedSqlLiteObjects()
    builder.detectActivityLeaks()
    builder.detectLeakedClosableObjects()
    builder.detectLeakedRegistrationObjects()
    builder.detectFileUriExposure()

    if (SdkVersions.isMarshmallowOrLater) builder.detectCleartextNetwork()
    if (SdkVersions.isOreoOrLater) builder.detectContentUriWithoutPermission()
    if (SdkVersions.isQOrLater) builder.detectCredentialProtectedWhileLocked()

    return builder
}

/**
 * Only the first address line is used; null when the address has none.
 */
fun getAddressLine(address: Address): String? = address.getAddressLine(0)

/**
 * Tries the narrowest common place name first, then broader areas, and ends with the first address
 * line; null when the address has none of them.
 */
fun getLocalityName(address: Address): String? = address.locality
        ?: address.subLocality
        ?: address.featureName
        ?: address.thoroughfare
        ?: address.subAdminArea
        ?: address.adminArea
        ?: getAddressLine(address)

/**
 * Only the first 10 characters of the purchase token go into the text, and a shorter token is kept
 * whole by take.
 */
fun describePurchase(purchase: Purchase): String {
    return ("Purchase("
            + "purchaseToken='" + purchase.purchaseToken.take(10) + '\''
            + ", sku='" + purchase.sku + '\''
            + ", purchaseTime=" + purchase.purchaseTime
            + ", orderId='" + purchase.orderId + '\''
            + ", isAcknowledged='" + purchase.isAcknowledged + '\''
            + ", isAutoRenewing='" + purchase.isAutoRenewing + '\''
            + ", purchaseState='" + purchase.purchaseState + '\'')
}

fun describeBillingResult(result: BillingResult): String {
    // A null debug message becomes "no message provided", so the text is for example "Billing code
    // 0: no message provided".
    return "Billing code " + result.responseCode + ": " + (result.debugMessage
            ?: "no message provided")
}

/**
 * Passes the context on to showErrorAndReport, whereas logError calls reportException with no
 * context.
 */
fun Throwable.reportError(context: Context, message: String? = null) {
    ErrorReporter.showErrorAndReport(context, this, message)
}

fun Throwable.logError(message: String? = null) {
    ErrorReporter.reportException(this, message)
}

/**
 * Always false before Pie; from Pie on it is true only when the hide-from-picker bit is set in
 * widgetFeatures.
 */
val AppWidgetProviderInfo.isHiddenFromPicker: Boolean
    get() = SdkVersions.isPieOrLater && ((widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) == AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER)

fun logException(e: Throwable) = ErrorReporter.logException(e)

/**
 * This extension and logException(Throwable) above would both compile to the same static method
 * signature in the file class, so the JvmName keeps them apart.
 */
@JvmName("logThrowable")
fun Throwable.logException() = ErrorReporter.logException(this)

/** The same helpers, for the callers that reach them through the object. */
object AppUtils {
    // check throws IllegalStateException off the main thread, and also on a thread with no looper,
    // because myLooper is then null.
    fun assertMainThread() = check(android.os.Looper.myLooper() == android.os.Looper.getMainLooper())

    fun withTaskFlags(intent: Intent) = intent.withTaskFlags()

    fun logError(e: Throwable, message: String? = null) = e.logError(message)

    fun reportError(e: Throwable) = e.logError()

    fun isReconfigurable(info: AppWidgetProviderInfo) = info.isHiddenFromPicker
}
