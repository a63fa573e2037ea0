/*
 * Singleton CloseListener that ignores close events and always reports order zero.
 */
package app.core

object NoopListener : CloseListener {
    override fun onClose() { }
    override val order: Int get() = 0
}
