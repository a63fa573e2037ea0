package app.core

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import dralalio.launcher.core.LauncherContext

/**
 * Hands the launcher's events on: the start and end of each search session to the registered
 * callbacks, and each posted event (with its item) to the observers of [events].
 */
class EventBus(private val launcher: LauncherContext) {

    typealias SearchCallback = HomeSearchTrigger.SearchCallback

    private val callbacks = mutableListOf<SearchCallback>()

    /** The last posted event and its item. */
    val events = MutableLiveData<Pair<Any, Any?>>()

    fun register(callback: SearchCallback) {
        callbacks += callback
    }

    fun addListener(callback: SearchCallback) = register(callback)

    fun trigger(time: Long) = callbacks.toList().forEach { it.onTrigger(time) }

    fun dismiss() = callbacks.toList().forEach { it.onCancel() }

    fun post(event: Any, item: Any? = null) = launcher.launch { events.value = event to item }
}
