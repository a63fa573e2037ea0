/*
 * Formats nanosecond durations as fixed-width text and writes task-queue log lines to the
 * TaskRunner logger at fine level. Task.log forwards to a private helper that pads the message to
 * 22 characters so the queue name, message and task name line up.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner

/**
 * Formats a duration in nanoseconds, rounded to seconds, milliseconds or microseconds,
 * right-aligned to six characters.
 */
fun Long.toReadableString(): String {
    // Rounds half away from zero by adding or subtracting half a unit before integer division, for
    // example 1_499_999 gives (1_499_999 + 500_000) / 1_000_000 = 1 ms; cut-offs at 999_500 send
    // values that would round to 1000 µs up to ms.
    val nanos: String =
        if (this <= -999_500_000) "${(this - 500_000_000) / 1_000_000_000} s "
        else if (this <= -999_500) "${(this - 500_000) / 1_000_000} ms"
        else if (this <= 0) "${(this - 500) / 1_000} \u00b5s"
        else if (this < 999_500) "${(this + 500) / 1_000} \u00b5s"
        else if (this < 999_500_000) "${(this + 500_000) / 1_000_000} ms"
        else "${(this + 500_000_000) / 1_000_000_000} s "

    // Pads on the left to six characters; longer text is kept whole.
    return String.format("%6s", nanos)
}

fun Task.log(context: TaskQueue, msg: String) {
    logTiming(this, context, msg)
}

private fun logTiming(node: Task, context: TaskQueue, message: String) {
    TaskRunner.logger.fine(
        context.name + " " + String.format("%-22s", message) + ": " + node.name
    )
}
