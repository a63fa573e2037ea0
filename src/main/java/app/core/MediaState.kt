package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import dralalio.launcher.core.LauncherContext

/** The colours of the media tile's placeholder artwork: the note's tint and its background. */
class MediaState(val tint: Int, val tintMode: Int)

/** The media tile's colours, following the home theme. */
class MediaViewModel(launcher: LauncherContext) {
    val data: LiveData<MediaState> = launcher.theme().colors().map { MediaState(it.foreground(), it.background()) }
}
