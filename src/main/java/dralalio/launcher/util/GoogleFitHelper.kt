package dralalio.launcher.util

import android.app.Activity
import android.content.Intent
import androidx.core.content.edit
import dralalio.launcher.core.LauncherContext

/**
 * Takes the result of the Google Fit sign-in ([REQUEST_SIGN_IN]): a granted sign-in is remembered
 * in GOOGLE_FIT_CONNECTED. Results of other requests are not its own.
 */
class GoogleFitHelper(private val launcher: LauncherContext) {

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_SIGN_IN) return false
        launcher.prefs().edit { putBoolean("dralalio.launcher.key.GOOGLE_FIT_CONNECTED", resultCode == Activity.RESULT_OK) }
        return true
    }

    companion object {
        const val REQUEST_SIGN_IN = 5401
    }
}
