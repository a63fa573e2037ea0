/*
 * Declares the queries on the App table that AppRecord maps, plus the row shapes some of them
 * return. Rows are found by id, by package, class and user, or by package for one user. insertAll
 * is the only method with a body; it writes usage row by row through updateUsage.
 */
package app.core

/**
 * Data access for the App table; Room's generated AppDaoImpl implements it.
 */
abstract class AppDao {
    /**
     * The nullable return stands for the case where no row has this id.
     */
    abstract fun getById(id: Int): AppRecord?
    abstract fun getByPackageClassUser(packageName: String?, className: String?, user: Long): AppRecord?
    abstract fun getAllForUser(userId: Long): List<AppRecord>
    abstract fun getNewestIdsSince(afterDate: Long, limit: Int): List<Int?>
    abstract fun getByPackageForUser(packageName: String?, userId: Long): List<AppRecord>
    abstract fun deleteAll()
    abstract fun updateUsage(id: Int, usage: Int)
    abstract fun insert(icon: AppRecord)
    abstract fun deleteByIds(ids: List<Int?>)
    /**
     * This overload takes an IntArray, the same type that getIdsByPackageForUser returns. The
     * other overload takes a list of nullable ids.
     */
    abstract fun deleteByIds(ids: IntArray)
    /**
     * Takes records as varargs; the overload further down takes a List.
     */
    abstract fun updateAll(vararg icons: AppRecord)
    abstract fun isPackageVisible(packageName: String?): Int
    abstract fun maxId(): Int?
    abstract fun getIconColor(packageName: String?, user: Long): Int?
    abstract fun update(icon: AppRecord)
    /**
     * Returns the icon column as raw bytes. The overload below finds the row by package, class and
     * user instead of by id.
     */
    abstract fun getIcon(id: Int): ByteArray?
    abstract fun getIcon(packageName: String?, className: String?, user: Long): ByteArray?
    abstract fun updateAll(icons: List<AppRecord>)
    /**
     * AppSummary leaves out the icon bytes and the version and date columns, so this read is
     * lighter than getAll.
     */
    abstract fun getSummaries(): Array<AppSummary>
    abstract fun isAnyPackageVisible(packageName: List<String?>): Int
    abstract fun getIdByPackageClassUser(packageName: String?, className: String?, user: Long): Int?
    abstract fun getIdsByPackageForUser(packageName: String?, userId: Long): IntArray
    abstract fun getAll(): Array<AppRecord>
    abstract fun insertReplaceAll(usage: List<AppRecord>)
    abstract fun getPackageVersions(): Array<AppVersion>

    // Stores each app's usage; the generated code runs it in one transaction.
    open fun insertAll(usage: Array<AppUsageData.AppUsage>) {
        // An empty array writes nothing. If an id appears twice, the later entry's usage is the
        // one that stays.
        for (u in usage) updateUsage(u.id, u.usage)
    }
}

/**
 * The App columns that getSummaries reads, under the entity's column names.
 */
class AppSummary(
    val id: Int, val packageName: String?, val className: String?, val user: Long, val flags: Int, val iconColor: Int,
    val label: String?, val normalizedLabel: String?, val usage: Int, val rank: Int, val categories: Long
)

/**
 * The identity of each app, plus its version code, last update time and install date, as
 * getPackageVersions returns them.
 */
class AppVersion(
    val packageName: String?, val className: String?, val user: Long, val flags: Int,
    val versionCode: Long, val lastUpdated: Long, val installDate: Long
)

/**
 * Only wraps AppUsage, the id and usage pairs that insertAll writes.
 */
class AppUsageData {
    class AppUsage(val id: Int, val usage: Int)
}
