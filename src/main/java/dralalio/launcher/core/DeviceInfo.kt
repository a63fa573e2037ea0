package dralalio.launcher.core

import android.content.Context
import android.provider.Settings

/** Facts about the device the launcher runs on. */
class DeviceInfo(context: Context) {
    /** The device's id for this app's signing key. */
    val id: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
