package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.TileAdapter
import app.core.TileListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

typealias WidgetViewHolder = WidgetTileViewHolder

/**
 * Holder of one package's row in the widget picker (view type 17): the preview of its largest
 * widget, the app's icon and label, and how many widgets it has. The row's contents load in a job.
 */
class WidgetTileViewHolder(core: LauncherContext, listener: TileListener, group: ViewGroup) : TileAdapter.TileViewHolder(
    core, listener,
    LayoutInflater
        .from(group.context)
        .inflate(R.layout.tile_widget_preview_primary, group, false)
) {
    private val previewView: ImageView = itemView.findViewById(R.id.preview_image_view)
    private val iconView: ImageView = itemView.findViewById(R.id.icon_image_view)
    private val titleView: TextView = itemView.findViewById(R.id.header_text_view)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle_text_view)
    private var job: Job? = null

    fun getPreviewView(): View = previewView

    fun cancelPendingJob() {
        job?.cancel()
        job = null
    }

    fun setJob(job: Job) {
        this.job = job
    }

    fun bind(title: CharSequence, subtitle: CharSequence, preview: Drawable?, icon: Drawable) {
        titleView.text = title
        subtitleView.text = subtitle
        previewView.setImageDrawable(preview)
        iconView.setImageDrawable(icon)
    }
}
