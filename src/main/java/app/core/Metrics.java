/*
 * Plain record of public long counters and timestamps with no behavior. Each field is zero after
 * construction, and callers read and write the fields directly; nothing here synchronizes that
 * access.
 */
package app.core;

public class Metrics {
    public long hitCount;
    public long startTime;
    public long endTime;
    public long missCount;
    public long skipCount;
    public long fetchCount;
    public long nestedDepth;
    public long loadTime;
    public long parseTime;
    public long lastUpdate;
    public long readCount;
    public long writeCount;
    public long createCount;
    public long boolCount;
    public long stringCount;
    public long numberCount;
    public long nameCount;
    public long arrayCount;
    public long objectCount;
    public long closeCount;
    public long peekCount;
    public long errorCount;
    public long bufferCount;
    public long flushCount;
    public long idleTime;
    public long queueCount;
    public long resetCount;

    public Metrics() {}
}
