/*
 * Shows a confirmation screen for applying the icon pack named by the "packageName" intent extra.
 * onCreate resolves that package, inflates the dialog layout and fades the scrim in, then loads
 * the app's label and icon off the main thread. Tapping the scrim or the negative button closes
 * the screen without changes. The positive button stores the pack through the launcher's
 * iconPacks, refreshes package state, then finishes.
 */
package dralalio.launcher.icon

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ErrorLogger
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.ViewAnimations.fadeIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ApplyIconPackActivity : BaseActivity() {

    private lateinit var component: LauncherContext

    override fun getFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    private fun logAndFinish() {
        ErrorLogger.showUnknownError(this)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component = LauncherApplication.launcherContext(this)
        // A missing extra or an uninstalled package shows the error and leaves onCreate at once,
        // because logAndFinish returns Unit and so fits the elvis return.
        val packageName = intent.getStringExtra("packageName")
            ?: return logAndFinish()
        val applicationInfo = PackageUtils.findApplicationInfo(packageManager, packageName)
            ?: return logAndFinish()
        // The theme is set before setContentView so that the inflated views pick it up.
        setTheme(component.themes.detailsTheme)
        setContentView(R.layout.activity_add_item_shortcut)
        val scrimView = findViewById<View>(R.id.scrim)
        val iconImageView = findViewById<AppCompatImageView>(R.id.icon_image_view)
        val header = findViewById<TextView>(R.id.header_text_view)
        val contentTextView = findViewById<TextView>(R.id.content_text_view)
        val positiveButton = findViewById<TextView>(R.id.button_positive)
        findViewById<TextView>(R.id.button_negative).setOnClickListener {
            finish()
        }

        header.text = getString(R.string.icon_pack_apply)
        scrimView.setOnClickListener {
            finish()
        }
        fadeIn(scrimView).setStartDelay(300L).start()

        // loadLabel and loadIcon run on Dispatchers.IO, and the views are only updated after
        // withContext returns.
        launch {
            val (label, icon) = withContext(Dispatchers.IO) {
                applicationInfo.loadLabel(packageManager) to applicationInfo.loadIcon(packageManager)
            }
            iconImageView.setImageDrawable(icon)
            contentTextView.text = label

            // The listener is attached only once the label is loaded, so a tap before then does
            // nothing; loadLabel gives a CharSequence, hence toString for IconPackInfo.
            positiveButton.setOnClickListener {
                component.iconPacks.setIconPack(
                    component, IconPackInfo(packageName, label.toString())
                )
                PackageUtils.refresh(this@ApplyIconPackActivity)
                finish()
            }
        }
    }
}
