package app.core

/**
 * Open so it can be subclassed. It adds nothing to BaseHolder.
 */
internal open class UsageDialogHolder : BaseHolder()
