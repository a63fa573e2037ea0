// Stand-in for the Sesame bridge library's error log (copied into app.core with SesameBridge); the
// library is not served by any package registry. Writes the errors to the Android log.
package app.core;

import android.util.Log;

public class ErrorLog {
	public static void log(Throwable t) {
		Log.w("SesameBridge", t);
	}

	public static void log(Throwable t, String format, Object... args) {
		Log.w("SesameBridge", String.format(format, args), t);
	}
}
