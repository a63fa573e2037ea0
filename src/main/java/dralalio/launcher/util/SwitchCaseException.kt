package dralalio.launcher.util

/**
 * To use in place of a default case in a switch statement.
 */
class SwitchCaseException(private val caseValue: String?) : RuntimeException() {

    /**
     * A null enum or integer still builds and is reported as case null.
     */
    constructor(e: Enum<*>?) : this(e?.name)

    constructor(integer: Int?) : this(integer?.toString())

    override val message: String?
        get() = "switch default type error: case $caseValue"
}
