package app.core;

/**
 * A crash report: its id, its session (null when it has none) and its named values.
 */
interface ReportSource {
    int getReportId();

    Session getSession();

    Headers getValues();

    interface Session {
        String getSessionId();
    }
}
