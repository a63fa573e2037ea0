/*
 * Internal class that adds nothing to ShortcutSupport.
 */
package app.core

internal class ShortcutBase : ShortcutSupport()
