/*
 * Checks the launcher's bridge to the Sesame app under Robolectric. SesameStandIn answers the
 * bridge service binding and the integration-state provider, and serves the shortcuts the tests
 * add. The integration needs a stored pro purchase, the permission step and Sesame installed. The
 * tests meet these in different orders: the purchase table, an install broadcast, and the settings
 * switch followed by Sesame's agreement screen. They then look for the shortcuts in the home
 * search and follow a tap to the action Sesame runs.
 */
package dralalio.launcher.sesame

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.appcompat.widget.SearchView
import app.core.PurchaseDao
import app.core.ResourceItem
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.rowWith
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.settings.SettingsScreen.tap
import dralalio.launcher.settle
import dralalio.launcher.stub.SesameStandIn
import dralalio.launcher.type
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import ninja.sesame.lib.bridge.v1.access.IntegrationActivity
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SesameIntegrationTest {

    /** The device: Sesame's bridge service and integration-state provider answer once it is installed, with a shortcut. */
    private fun sesameAnswersWith(shortcutId: String, label: String) = RuntimeEnvironment.getApplication().also { context ->
        shadowOf(context).setComponentNameAndServiceForBindService(SesameStandIn.component, SesameStandIn.bridge)
        // Registers SesameStandIn's provider under this authority, so integration-state queries to
        // it reach SesameStandIn.
        Robolectric.setupContentProvider(SesameStandIn.IntegrationStateProvider::class.java, "ninja.sesame.app.edge.integration")
        // The contact shortcut names a dialer package and one "call" action, which a tap in the
        // first test must send back.
        SesameStandIn.shortcuts += SesameShortcut().apply {
            id = shortcutId; type = "contact"; packageName = "com.example.dialer"; plainLabel = label
            actions.add(ShortcutAction().apply { category = "call" })
        }
    }

    @Test
    fun onceSesameIsInstalledSearchShowsItsShortcutAndTappingItRunsInSesame() {
        val context = sesameAnswersWith("mom", "Call Mom")
        // A quick search entry names no package.
        SesameStandIn.shortcuts += SesameShortcut().apply { id = "web"; type = "quickSearch"; plainLabel = "Search mom online" }
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        // Pro (a verified purchase stored) and the permission prompt seen.
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        launcher.sesame.onPermissionGranted()
        settle(5) { launcher.purchaseModel.purchaseState.isPurchased }

        // Without Sesame, search shows apps only.
        home.type("mom", submit = false)
        assertNull(home.rowWith("Call Mom"))
        assertFalse(launcher.sesame.isIntegrationEnabled())

        // Sesame is installed: the integration connects and the search shows its shortcut.
        val sesame = ApplicationInfo().apply { packageName = "ninja.sesame.app.edge"; flags = ApplicationInfo.FLAG_INSTALLED }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = sesame.packageName; applicationInfo = sesame })
        // Installing through the shadow package manager and then broadcasting ACTION_PACKAGE_ADDED
        // with a package: URI mirrors what a device does on an install.
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", sesame.packageName, null)))
        settle(5) { launcher.sesame.isIntegrationEnabled() }
        // The query is cleared and set again so the search runs anew now that the integration is
        // on. The earlier "mom" results came from before the install.
        home.findViewById<SearchView>(R.id.toolbar_search_view).run { setQuery("", false); setQuery("mom", false) }
        settle(5) { home.rowWith("Call Mom") != null }
        assertNotNull(Start.describe(home), home.rowWith("Call Mom"))
        assertNotNull(Start.describe(home), home.rowWith("Search mom online"))

        home.rowWith("Call Mom")!!.performClick()
        settle(1)
        // The tap starts an activity with Sesame's run action rather than the dialer.
        // SesameStandIn records the action it was asked to use.
        assertEquals("ninja.sesame.app.action.RUN", shadowOf(context).nextStartedActivity?.action)
        assertEquals(listOf("call"), SesameStandIn.usedActions.map { it.category })
    }

    @Test
    fun theSettingsSwitchAsksForProThenConnectsSesame() {
        val context = sesameAnswersWith("dad", "Call Dad")
        val sesame = ApplicationInfo().apply { packageName = "ninja.sesame.app.edge"; flags = ApplicationInfo.FLAG_INSTALLED }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = sesame.packageName; applicationInfo = sesame })
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        val settings = SettingsScreen.open(home)
        tap(settings, settings.getString(R.string.pref_category_features))
        val switch = TwoStatePreference.find("KEY_SESAME")!!
        // It starts on (the notification access state), so the first tap turns it off.
        if (switch.getChecked()) tap(settings, settings.getString(R.string.pref_sesame_integration))

        // Without pro it stays off and opens the pro screen.
        tap(settings, settings.getString(R.string.pref_sesame_integration))
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
        assertFalse(switch.getChecked())

        // With pro, Sesame is asked; once it agrees the switch is on and search lists its shortcuts.
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        // Waits up to 5 s for the purchase model to read the inserted row.
        settle(5) { launcher.purchaseModel.purchaseState.isPurchased }
        // The list is built again for pro, from its top, its switch on again with notification access.
        tap(settings, settings.getString(R.string.pref_category_features))
        // The rebuilt switch may be on, so it is turned off first. The next tap then turns it on
        // and asks Sesame.
        if (TwoStatePreference.find("KEY_SESAME")!!.getChecked()) tap(settings, settings.getString(R.string.pref_sesame_integration))
        tap(settings, settings.getString(R.string.pref_sesame_integration))
        // The switch starts Sesame's IntegrationActivity, which is built from that recorded intent
        // and in turn starts an activity for a result.
        val bridge = Robolectric.buildActivity(IntegrationActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        // Answering that activity with RESULT_OK is taken as Sesame agreeing, which lets the
        // integration connect.
        shadowOf(bridge).receiveResult(shadowOf(bridge).nextStartedActivity, Activity.RESULT_OK, null)
        settle(5) { launcher.sesame.isIntegrationEnabled() }
        assertTrue(TwoStatePreference.find("KEY_SESAME")!!.getChecked())
        // Settings are closed so the home search can be used for the shortcut check.
        settings.finish()
        home.type("dad", submit = false)
        settle(5) { home.rowWith("Call Dad") != null }
        assertNotNull(Start.describe(home), home.rowWith("Call Dad"))
    }
}
