package app.core;

/** A telemetry log event: its key, how often it happened and its inference duration stats. */
public final class LogEventRecord {
    public final LogEventKey logEventKey;
    public final long eventCount;
    public final Object inferenceDurationStats;

    public LogEventRecord(LogEventKey logEventKey, long eventCount, Object inferenceDurationStats) {
        this.logEventKey = logEventKey;
        this.eventCount = eventCount;
        this.inferenceDurationStats = inferenceDurationStats;
    }
}
