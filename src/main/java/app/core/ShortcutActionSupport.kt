/*
 * An empty open class for subclasses to extend; it declares no members.
 */
package app.core

internal open class ShortcutActionSupport
