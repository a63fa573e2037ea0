/*
 * Internal class that adds nothing to ShortcutActionSupport.
 */
package app.core

internal class ShortcutActionBase : ShortcutActionSupport()
