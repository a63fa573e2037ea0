// Stand-in for the Sesame bridge library's integration provider (copied into app.core with
// SesameBridge); the library is not served by any package registry. Holds the authority under which
// the launcher's shortcut icons are named, and the Sesame app's integration-state address.
package app.core;

import android.net.Uri;

public class IntegrationProvider {
	/** The launcher's own icon authority, set when the bridge connects. */
	public static String authority;
	/** Rows ("package", "enabled") of the Sesame app's integration state. */
	public static final Uri contentUri = Uri.parse("content://ninja.sesame.app.edge.integration/state");
}
