/*
 * Declares the reads and writes on the Shortcut table, keyed by row id, package and user, shortcut
 * id, type or timestamp. Full-row lookups return ShortcutEntity, while AppInfo2 and
 * ShortcutIdLabel carry only a few columns for lighter scans. The only logic here is
 * replaceShortcuts, which calls updateUsage once per item in list order.
 */
package app.core

/**
 * Data access for the Shortcut table; Room's generated SecondaryIdDaoImpl implements it.
 */
interface SecondaryIdDao {
    /**
     * Returns null both when no row matches and when the matched id is NULL.
     */
    fun findIdByTimeStamp(timeStamp: Long): Int?
    fun getShortcutsByComponent(packageName: String?, className: String?, user: Long): List<ShortcutEntity>
    fun deleteAll()
    fun deleteById(id: Int)
    fun updateUsage(id: Int, newUsage: Int)
    fun updateNormalizedLabel(id: Int, normalizedLabel: String?)
    fun insert(entity: ShortcutEntity)
    fun insertAll(list: List<ShortcutEntity>)
    fun deleteByIds(ids: IntArray)
    fun getIdsByPackage(packageName: String?, user: Long): IntArray
    fun getDynamicShortcuts(): List<ShortcutEntity>
    fun getIdsByType(type: Int): List<Int>
    fun getShortcutsExcludingUser(user: Long): List<ShortcutEntity>
    fun getSummariesByPackage(packageName: String?, user: Long): List<AppInfo2>
    fun getAllByComponent(packageName: String?, className: String?, user: Long): List<ShortcutEntity>
    fun insertShortcut(entity: ShortcutEntity)
    fun getIdsAndLabels(): List<ShortcutIdLabel>
    fun getById(id: Int): ShortcutEntity?
    fun getIdByPackageAndTimeStamp(pkg: String?, timeStamp: Long): Int?
    fun getDynamicIdByShortcutId(packageName: String?, shortcutId: String?, user: Long): Int?
    fun getAllSummaries(): List<AppInfo2>
    fun update(entity: ShortcutEntity)
    fun deleteByIdList(idList: List<Int>)
    fun getDynamicByShortcutId(packageName: String?, shortcutId: String?, user: Long): ShortcutEntity?
    fun getPinnedShortcuts(): List<ShortcutEntity>

    // Stores each shortcut's usage; the generated code runs it in one transaction.
    fun replaceShortcuts(list: List<AppUsageData.AppUsage>) {
        // An empty list updates nothing, and for a repeated id the last usage in the list wins.
        for (u in list) updateUsage(u.id, u.usage)
    }

    /**
     * Holds only the id and label columns that getIdsAndLabels reads.
     */
    class ShortcutIdLabel(val id: Int, val label: String?)
}
