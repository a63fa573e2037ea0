// Stand-in for the Sesame bridge library's settings store (copied into app.core with SesameBridge);
// the library is not served by any package registry. Keeps the values in one SharedPreferences file.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("sesame-lib", Context.MODE_PRIVATE);
	}

	public static void set(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void set(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean get(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}
}
