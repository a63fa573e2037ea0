/*
 * A header list item for one app. Its label is loaded once, shown in the title, and slugified into
 * the title scrollbar entry. Each bind loads the icon on the IO dispatcher and sets it when done.
 */
package app.core

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.scrollbar.TitleScrollbarHolder
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShortcutPreviewHeaderHSI(
    launcher: LauncherContext,
    private val packageManager: PackageManager,
    private val appInfo: ApplicationInfo,
    shortcutIconLoader: ShortcutIconLoader,
) : HeaderItem(launcher, 24) {
    private val label = appInfo.loadLabel(packageManager)
    override val scrollbar: ScrollbarHolder = TitleScrollbarHolder(shortcutIconLoader.slugify(label))

    override fun onBindViewHolderInternal(holder: TileAdapter.TileViewHolder) {
        // Throws ClassCastException if bound to any other holder type.
        holder as PreviewViewHolder
        // The pending icon load holds the holder only weakly, so the load does not keep a recycled
        // view alive.
        val weakHolder = WeakReference(holder)
        holder.titleView?.text = label

        // Load the icon off the main thread and only apply it if the holder is still around
        holder.job = owner.launch {
            val icon = withContext(Dispatchers.IO) {
                appInfo.loadIcon(packageManager)
            }
            // Skips setting the icon if the coroutine was cancelled, such as through holder.job,
            // while loading.
            if (isActive) {
                weakHolder.get()?.icon?.setImageDrawable(icon)
            }
        }
    }

}
