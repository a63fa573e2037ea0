/*
 * Logger bound to a fixed tag with a minimum level that starts at INFO. Each message overload
 * checks its own level through isLoggable, and the one-argument forms pass a null throwable to the
 * two-argument forms.
 */
package app.core;

import android.util.Log;

public class CrashlyticsLogger {

  /**
   * Shared logger under the "FirebaseCrashlytics" tag, returned by getInstance.
   */
  static final CrashlyticsLogger instance = new CrashlyticsLogger("FirebaseCrashlytics");

  private final String tag;
  private int level;

  public CrashlyticsLogger(String tag) {
    this.tag = tag;
    this.level = Log.INFO;
  }

  public static CrashlyticsLogger getInstance() {
    return instance;
  }

  /**
   * A level passes if it is at least the configured minimum, or if the platform enables that level
   * for the tag; for example DEBUG (3) is below INFO (4), so it passes only when Log.isLoggable
   * allows it.
   */
  private boolean isLoggable(int level) {
    return this.level <= level || Log.isLoggable(this.tag, level);
  }

  public void debug(String message) {
    debug(message, null);
  }

  public void debug(String message, Throwable ex) {
    isLoggable(Log.DEBUG);
  }

  public void error(String message) {
    error(message, null);
  }

  public void error(String message, Throwable ex) {
    isLoggable(Log.ERROR);
  }

  public void info(String message) {
    info(message, null);
  }

  public void info(String message, Throwable ex) {
    isLoggable(Log.INFO);
  }

  public void warn(String message) {
    warn(message, null);
  }

  public void warn(String message, Throwable ex) {
    isLoggable(Log.WARN);
  }
}
