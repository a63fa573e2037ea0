package app.core;

/**
 * The named values of a crash report.
 */
interface Headers {
    String get(String key);
}
