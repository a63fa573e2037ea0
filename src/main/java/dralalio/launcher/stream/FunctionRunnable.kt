/*
 * Wraps a Kotlin lambda as a Runnable that invokes it when run.
 */
package dralalio.launcher.stream

internal class FunctionRunnable(private val target: () -> Unit) : Runnable {

    override fun run() {
        target.invoke()
    }
}
