package app.core;

/** What a telemetry log event is about. */
public final class LogEventKey {
}
