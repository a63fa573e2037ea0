// Stand-in for libsu (com.github.topjohnwu.libsu:core), which Maven Central does not serve:
// the shared executor, and the answer that root is not available here.
package com.topjohnwu.superuser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Shell {
	/** Executor that runs shell work off the main thread. */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** No su binary is reachable here, so root access is never granted. */
	public static boolean rootAccess() {
		return false;
	}
}
