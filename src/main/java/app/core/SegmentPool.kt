@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import okio.Segment

/**
 * A thread-safe static collection of unused segments, holding at most 65536 bytes of segments.
 */
internal object SegmentPool {
    private var firstSegment: Segment? = null
    private var byteCount = 0L

    fun take(): Segment {
        synchronized(this) {
            val result = firstSegment

            if (result != null) {
                firstSegment = result.next
                result.next = null
                byteCount -= 8192L
                return result
            }
        }

        // Allocation happens outside the lock, so an empty pool never blocks other threads.
        return Segment() // Pool is empty.
    }

    fun recycle(segment: Segment) {
        // Only unlinked segments may enter the pool.
        require(segment.next == null && segment.prev == null)

        if (segment.shared) return // This segment cannot be recycled.

        synchronized(this) {
            // Every segment counts as 8192 bytes, so at most eight are pooled (8 × 8192 = 65536).
            if (byteCount + 8192L > 65536L) return // Pool is full.
            byteCount += 8192L
            segment.next = firstSegment
            segment.pos = 0
            segment.limit = 0
            firstSegment = segment
        }
    }
}
