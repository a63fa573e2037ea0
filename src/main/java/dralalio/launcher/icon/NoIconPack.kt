/*
 * Provides a shared singleton CustomIconSource built with null.
 */
package dralalio.launcher.icon

object NoIconPack : CustomIconSource(null)

typealias NoIconSource = NoIconPack
