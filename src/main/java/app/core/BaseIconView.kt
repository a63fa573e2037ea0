package app.core

import android.graphics.drawable.Drawable
import kotlinx.coroutines.Job

/**
 * A view that shows an item's icon, which may still be loading.
 */
interface BaseIconView {
    fun setImage(image: Drawable?)

    /** The job loading the icon; the view cancels it when it is bound to another item. */
    fun setLoadJob(job: Job)

    fun onImageLoaded(image: Drawable?)
}
