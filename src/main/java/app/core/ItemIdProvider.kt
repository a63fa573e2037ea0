/*
 * Abstract base that requires subclasses to supply a Long id.
 */
package app.core

abstract class ItemIdProvider {
    abstract val id: Long
}
