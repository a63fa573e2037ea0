/*
 * LiveData that hands each value sent through sendValue to only one observer, once, using a
 * pending flag.
 */
package dralalio.launcher.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @see SingleLiveEvent.sendValue
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer<T> {
            // Only the first observer to clear the flag gets the value. Others skip it, and null
            // values are never forwarded.
            if (pending.compareAndSet(true, false)) {
                if (it != null) {
                    observer.onChanged(it)
                }
                value = null
            }
        })
    }

    /**
     * Helper method that sends the given value to all active observers.
     */
    open fun sendValue(t: T?) {
        // The flag is set before the value because setting the value notifies observers right
        // away.
        pending.set(true)
        value = t
    }

}
