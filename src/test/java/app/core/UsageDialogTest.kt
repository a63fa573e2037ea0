/*
 * Robolectric tests for a user without pro. The usage dialog must close itself, and the promotion
 * sheet must show the "pro required" title and a buy button that opens PurchaseProActivity. Once
 * the Sesame package is installed, home shows a card that opens the same sheet. Screens are
 * switched by handing factories to playbackHolder().setCurrent, and the local settle idles the
 * main looper for a set wall-clock time.
 */
package app.core

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.rowWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageDialogTest {

    /**
     * Idles the main looper every 20 ms until the given number of wall-clock seconds has passed,
     * default 1. Work posted back in that window gets run.
     */
    private fun settle(seconds: Int = 1) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun usageDialogDismissesItselfAndPromotionSheetOffersProToAnUnpaidUser() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)

        // Not pro: the usage dialog opens and closes itself.
        launcher.playbackHolder().setCurrent(HomeItemFactory(launcher))
        settle(2)
        // No usage_counter view after two seconds means the dialog has already closed.
        assertNull(home.rootView.findViewById<View>(R.id.usage_counter))

        // Not pro: the promotion sheet asks for pro, and its button opens the pro screen.
        launcher.playbackHolder().setCurrent(HomeTabFactory(launcher))
        settle()
        val title = home.rootView.findViewById<TextView>(R.id.title_text_view)
        // The expected title is built from the same resources: the "required" string formatted
        // with the pro title.
        assertEquals(home.getString(R.string.purchase_pro_required, home.getString(R.string.purchase_pro_title)), title.text.toString())
        val buy = home.rootView.findViewById<TextView>(R.id.button_primary)
        assertEquals(home.getString(R.string.sub_button), buy.text.toString())
        buy.performClick()
        settle()
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // The sheet must also be gone once the pro screen has started.
        assertNull(home.rootView.findViewById<View>(R.id.button_primary))
    }

    @Test
    fun onceSesameIsInstalledHomeShowsItsCardWhichOpensThePromotionSheet() {
        val home = Start.openHome()
        val context = RuntimeEnvironment.getApplication()
        // The package is marked FLAG_INSTALLED, installed into the shadow package manager and then
        // announced by broadcast.
        val sesame = ApplicationInfo().apply { packageName = "ninja.sesame.app.edge"; flags = ApplicationInfo.FLAG_INSTALLED }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = sesame.packageName; applicationInfo = sesame })
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", sesame.packageName, null)))
        settle()
        (home.rowWith(home.getString(R.string.sesame_pro_promotion_title)) ?: error(Start.describe(home))).performClick()
        settle()
        val title = home.rootView.findViewById<TextView>(R.id.title_text_view)
        assertEquals(home.getString(R.string.purchase_pro_required, home.getString(R.string.purchase_pro_title)), title.text.toString())
    }
}
