package dralalio.launcher.stream

import app.core.Provider

/**
 * Adapts the provider to Runnable so any executor or handler can run it.
 */
internal class ShortcutSaver(private val target: Provider) : Runnable {

    override fun run() {
        target.invoke()
    }
}
