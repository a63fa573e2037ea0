package dralalio.launcher

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import dralalio.launcher.ui.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.ref.WeakReference

/**
 * The program's start, the way the device does it: a phone's apps are installed ([DeviceApps]),
 * then the device opens the home activity with the MAIN/HOME intent (Robolectric has created
 * LauncherApplication) on a phone's screen. It writes what the screen shows to
 * target/home-screen.txt and draws it to target/home-screen.png:
 *
 *     mvn -B -o test -Dtest=Start && cat target/home-screen.txt
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Start.PHONE_SCREEN)
class Start {

    @Test
    fun start() {
        val activity = openHome()
        val text = describe(activity)
        File("target/home-screen.txt").writeText(text)
        println(text)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** A phone's screen. */
        const val PHONE_SCREEN = "w411dp-h891dp"

        /** Installs the phone's apps and opens home; returns once the home list shows its favorites (or after 20 s). */
        fun openHome(): HomeActivity {
            forgetEarlierTestsActivities()
            DeviceApps.install(RuntimeEnvironment.getApplication(), *DeviceApps.PHONE)
            val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            val activity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
            val deadline = System.currentTimeMillis() + 20_000
            while (labels(activity).none { it in DeviceApps.PHONE.map { app -> app.label } } && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // Tiles bind as their icons load: let the list settle.
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            return activity
        }

        /** The user leaves home (another app comes to the front) and returns to it. */
        fun leaveAndReturn(activity: HomeActivity) {
            val instrumentation = InstrumentationRegistry.getInstrumentation()
            instrumentation.callActivityOnPause(activity)
            instrumentation.callActivityOnStop(activity)
            instrumentation.callActivityOnRestart(activity)
            instrumentation.callActivityOnStart(activity)
            instrumentation.callActivityOnResume(activity)
            settle(1)
        }

        /**
         * AppCompat keeps a process-wide list of live activities, to recreate them all when the night
         * mode changes. Earlier tests' activities (never destroyed) outlive Robolectric's reset in it,
         * and a night-mode change would recreate them under this test's environment, where their
         * receivers (TextClock's) were never registered. No device has activities of a gone process,
         * nor an earlier test's night mode.
         */
        @Suppress("UNCHECKED_CAST")
        private fun forgetEarlierTestsActivities() {
            val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<WeakReference<AppCompatDelegate>>
            val context = Class.forName("androidx.appcompat.app.AppCompatDelegateImpl").getDeclaredField("mContext").apply { isAccessible = true }
            delegates.removeAll { (it.get()?.let { delegate -> context.get(delegate) as Context })?.applicationContext !== RuntimeEnvironment.getApplication() }
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        }

        /** The texts of the home list's rows, top to bottom. */
        fun labels(activity: HomeActivity): List<String> {
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        }

        private fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun describe(activity: HomeActivity): String {
            val toolbar = activity.findViewById<View>(R.id.toolbar)
            val toolbarText = activity.findViewById<TextView>(R.id.toolbar_text).text
            return buildString {
                appendLine("Toolbar: " + if (toolbar.visibility == View.VISIBLE) toolbarText else "(hidden)")
                appendLine("Home list:")
                labels(activity).forEach { appendLine("  $it") }
            }
        }
    }
}
