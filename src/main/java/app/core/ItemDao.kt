/*
 * Declares storage operations for ResourceItem entries: a bulk insert, reads, and updates
 * addressed by a string key, with every implementation left to a subclass.
 */
package app.core

import androidx.lifecycle.LiveData

abstract class ItemDao {
    abstract fun insertAll(items: List<ResourceItem?>)

    /**
     * By this signature, both the LiveData and the list it carries may be null.
     */
    abstract fun observeItems(): LiveData<List<ResourceItem?>?>?

    abstract fun getItems(): List<ResourceItem?>?

    abstract fun saveItem(key: String?, value: String?)

    abstract fun updateStringByKey(key: String?, value: String?)

    abstract fun updateIntByKey(key: String?, value: Int)

    abstract fun renameItem(oldKey: String?, newKey: String?)

    abstract fun updateStringField(key: String?, value: String?)

    abstract fun updateIntField(key: String?, value: Int)

    abstract fun updateLongField(key: String?, value: Long)
}
