package dralalio.launcher.icon

import android.content.ComponentName
import dralalio.launcher.DeviceIconPack
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsScreen
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class IconPackTest {
    private val phone = ComponentName("com.example.dialer", "com.example.dialer.MainActivity")

    @Test
    fun packChosenInSettingsChangesTheAppsItListsAndNoneRestoresThem() {
        DeviceIconPack.install(RuntimeEnvironment.getApplication(), mapOf(phone to R.drawable.ic_google))
        val home = Start.openHome()
        val launcher = LauncherApplication.get(home)
        fun icon(): ByteArray? {
            var icon: ByteArray? = null
            thread { icon = launcher.database.appDao().getIcon(phone.packageName, phone.className, launcher.users.getSerialNumberForUser(launcher.user)) }.join()
            return icon
        }
        val settings = SettingsScreen.open(home)
        SettingsScreen.tap(settings, settings.getString(R.string.pref_category_look))
        fun pick(label: String) {
            SettingsScreen.tap(settings, settings.getString(R.string.pref_icon_pack))
            SettingsScreen.tap(SettingsScreen.findList(ShadowDialog.getLatestDialog().window!!.decorView)!!, label)
            repeat(5) { SettingsScreen.idle() }
        }
        val before = icon()
        pick(DeviceIconPack.LABEL)
        assertFalse(before contentEquals icon())
        pick(home.getString(R.string.icon_pack_none))
        assertArrayEquals(before, icon())
    }
}
