/*
 * Reads HTTP-style header lines from a buffered source until a blank line and collects them into
 * Headers. All reads made through one instance share a 256 KiB character budget.
 */
package app.core

import java.io.EOFException
import okhttp3.Headers
import okio.BufferedSource

class HeaderReader(
    private val source: BufferedSource,
) {
    // Remaining number of characters that may still be read for the headers.
    private var remaining = HEADER_LIMIT.toLong()

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            result.add(line)
        }
        return result.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        // readUtf8LineStrict throws EOFException if no newline occurs within the remaining budget
        // or the source ends first.
        val line = source.readUtf8LineStrict(remaining)
        // Only the line's characters are subtracted, not its terminator, so the budget carries
        // across later readLine and readHeaders calls.
        remaining -= line.length.toLong()
        return line
    }

    companion object {
        private const val HEADER_LIMIT = 256 * 1024
    }
}
