/*
 * Pairs a package name with a user serial. Equals and hashCode use both fields, so one package
 * under two users gives two distinct keys.
 */
package dralalio.launcher.util

/**
 * Key to distinguish "packageName + user" pairs.
 */
class PackageUserKey(
        val packageName: String,
        val userSerial: Long
)
{
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackageUserKey) return false

        if (packageName != other.packageName) return false
        if (userSerial != other.userSerial) return false

        return true
    }

    override fun hashCode(): Int {
        // Multiplies by 31 to mix the two hashes. It must cover the same fields that equals
        // compares.
        var result = packageName.hashCode()
        result = 31 * result + userSerial.hashCode()
        return result
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$packageName', OBTv3jW8ffAjfg=$userSerial)"
    }


}
