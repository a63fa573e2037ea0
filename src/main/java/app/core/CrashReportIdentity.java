/*
 * Bundles a report's numeric id, its session id and its header values, taken from a ReportSource
 * by create, and exposes them through getters.
 */
package app.core;

public class CrashReportIdentity {
  private int reportId;
  private String sessionName;
  private Headers values;

  CrashReportIdentity(int reportId, String sessionName, Headers values) {
    this.reportId = reportId;
    this.sessionName = sessionName;
    this.values = values;
  }

  /**
   * A report with no session yields a null session name instead of failing on the missing session.
   */
  static CrashReportIdentity create(ReportSource report) {
    String sessionId = report.getSession() == null ? null : report.getSession().getSessionId();

    return new CrashReportIdentity(report.getReportId(), sessionId, report.getValues());
  }

  public String getSessionName() {
    return sessionName;
  }

  /**
   * Delegates the key lookup to the Headers captured when this identity was built.
   */
  public String getValue(String key) {
    return this.values.get(key);
  }

  public int getReportId() {
    return this.reportId;
  }
}
