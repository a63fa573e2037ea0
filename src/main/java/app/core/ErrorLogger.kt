/*
 * Handles non-fatal errors by showing short or long toasts from string resources and by sending
 * wrapped exceptions to Firebase Crashlytics. Both typealiases name this same object, so callers
 * using either one reach the same functions.
 */
package app.core

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.util.LauncherUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics

typealias ErrorReporter = ErrorLogger
typealias ErrorToasts = ErrorLogger

/**
 * Simple non-fatal error handling
 */
object ErrorLogger {

    /**
     * Shows the generic unknown-error toast first, then reports the throwable with the optional
     * message.
     */
    fun showErrorAndReport(context: Context, e: Throwable, message: String? = null) {
        showToast(context, R.string.error_unknown)
        reportException(e, message)
    }

    @JvmStatic
    fun logException(e: Throwable) {
        reportException(e)
    }

    @JvmStatic
    fun reportException(e: Throwable, message: String? = null) {

        logExceptionDetails(e, message)

        // Any exception thrown while wrapping or recording is swallowed, so reporting never fails
        // the caller.
        try {
            // The wrapper carries the optional message; without one, RuntimeException(e) takes its
            // message from e.toString().
            val runex = if (message == null) RuntimeException(e) else RuntimeException(message, e)
            FirebaseCrashlytics.getInstance().recordException(runex)
        } catch (e: Exception) {
        }
    }

    fun logExceptionDetails(e: Throwable, message: String? = null) {
        val cause = e.toString()
        val stackTrace = e.stackTrace.joinToString("\n")
        val text = "logException: message: $message cause: $cause\nstackTrace: $stackTrace"
    }

    fun showUnknownError(context: Context) {
        showToast(context, R.string.error_unknown)
    }

    fun showFeatureNotYetAdded(context: Context) {
        showToast(context, R.string.error_feature_not_yet_added)
    }

    fun showActivityNotFound(context: Context) {
        showToast(context, R.string.activity_not_found)
    }

    fun showActivityNotAvailable(context: Context) {
        showToast(context, R.string.activity_not_available)
    }

    fun showShortcutError(context: Context) {
        // As the default launcher a short generic toast is shown; otherwise a long toast puts the
        // untranslated app name into the message.
        if (LauncherUtil.isDefaultLauncher(context)) {
            showToast(context, R.string.error_shortcut_not_available)
        } else {
            val appName = context.getString(R.string.app_name_untranslated);
            Toast.makeText(context, context.getString(R.string.error_shortcut_not_default, appName), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Resolves the resource to text before building a short-duration toast.
     */
    fun showToast(context: Context, @StringRes resId: Int) {
        val text = context.getString(resId)
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
