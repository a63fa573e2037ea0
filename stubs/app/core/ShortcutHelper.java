// Stand-in for the Sesame bridge library's shortcut helper (copied into app.core with SesameBridge);
// the library is not served by any package registry. Names each app shortcut's icon and a relay
// intent for it, and starts a relayed shortcut through LauncherApps.
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import java.io.File;
import java.io.FileOutputStream;

import ninja.sesame.lib.bridge.v1.access.RelayActivity;

public class ShortcutHelper {
	/** Writes each shortcut's icon as a PNG file; the content address of each file (null where there is no icon). */
	public static String[] iconPaths(Context context, ShortcutInfo[] infos, String packageFilter) {
		final LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
		final File dir = new File(context.getCacheDir(), "sesame-icons");
		dir.mkdirs();
		final String[] paths = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			final Drawable icon = launcherApps.getShortcutIconDrawable(infos[i], 0);
			if (icon == null) continue;
			final File file = new File(dir, infos[i].getPackage() + "_" + infos[i].getId().hashCode() + ".png");
			final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			icon.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				ErrorLog.log(e);
				continue;
			}
			paths[i] = "content://" + IntegrationProvider.authority + "/" + file.getName();
		}
		return paths;
	}

	/** A relay intent (as a URI) for each shortcut, which relayShortcut starts. */
	public static String[] intentUris(Context context, ShortcutInfo[] infos) {
		final String[] uris = new String[infos.length];
		for (int i = 0; i < infos.length; i++) {
			uris[i] = new Intent("ninja.sesame.lib.bridge.v1.action.RELAY")
				.setComponent(new ComponentName(context, RelayActivity.class))
				.putExtra("relay_type", "shortcutInfo")
				.putExtra("package", infos[i].getPackage())
				.putExtra("shortcutId", infos[i].getId())
				.putExtra("user", infos[i].getUserHandle())
				.toUri(Intent.URI_INTENT_SCHEME);
		}
		return uris;
	}

	/** Starts the shortcut a relay intent names. */
	public static boolean relayShortcut(Context context, Intent intent) {
		final UserHandle user = intent.getParcelableExtra("user");
		context.getSystemService(LauncherApps.class).startShortcut(intent.getStringExtra("package"), intent.getStringExtra("shortcutId"), null, null, user);
		return true;
	}
}
