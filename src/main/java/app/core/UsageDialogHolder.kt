package app.core

/**
 * Open so it can be subclassed. It adds nothing to PlaybackHolder.
 */
internal open class UsageDialogHolder : PlaybackHolder()
