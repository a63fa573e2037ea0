/*
 * Keeps a fixed array of four system package names and returns that same array instance.
 */
package dralalio.launcher.util

object SystemPackageList {
    private val systemPackages = arrayOf(
        "com.android.systemui",
        "com.android.gallery3d",
        "com.android.mediacenter",
        "com.android.settings",
    )

    fun getSystemPackages(): Array<String> = systemPackages
}
