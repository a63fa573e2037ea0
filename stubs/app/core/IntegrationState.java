// Stand-in for the Sesame bridge library's shared integration state (copied into app.core with
// SesameBridge); the library is not served by any package registry.
package app.core;

import java.util.ArrayList;
import java.util.List;

import ninja.sesame.lib.bridge.v1.IntegrationOnComplete;

public class IntegrationState {
	/** Whether the user turned the integration on. */
	public static volatile boolean enabled;
	/** The packages Sesame gives suggestions for. */
	public static final List<String> packages = new ArrayList<>();
	/** Told the outcome of the last enable or disable request. */
	public static IntegrationOnComplete callback;
}
