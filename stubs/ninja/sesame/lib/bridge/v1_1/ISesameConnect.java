// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: the service interface that the Sesame app exposes as
// ninja.sesame.lib.bridge.v1_1.SesameConnect. The library's own method names are not known; these
// name what each call does. Stub.asInterface answers only for a service in this process (as a test
// binds); the Sesame app's wire protocol is not reproduced, so a remote binder gives null, which
// SesameBridge reports as a disconnect.
package ninja.sesame.lib.bridge.v1_1;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;

public interface ISesameConnect extends IInterface {
	String DESCRIPTOR = "ninja.sesame.lib.bridge.v1_1.ISesameConnect";

	/** Extras "type", "activityComponent", "shortcutId" of a shortcut. */
	Bundle getShortcutInfo(SesameShortcut shortcut) throws RemoteException;

	/** Recent shortcuts of a package (all packages if null) of the given contexts. */
	List<SesameShortcut> getRecentPackageShortcuts(String packageName, int maxResults, String[] contexts) throws RemoteException;

	List<SesameShortcut> getRecentComponentShortcuts(ComponentName component, int maxResults, String[] contexts) throws RemoteException;

	/** Parallel arrays "shortcuts", "openCounts", "lastOpens". */
	Bundle getShortcutUsage(long fromTimeMillis, long toTimeMillis, int maxResults, String[] contexts) throws RemoteException;

	List<SesameShortcut> search(String term, int maxResults, String[] contexts) throws RemoteException;

	List<SesameShortcut> quickSearch(String term) throws RemoteException;

	List<SesameShortcut> suggest(String term, int maxResults) throws RemoteException;

	/** Parallel arrays "shortcuts", "icons", "intents" of one package (all if null). */
	void updateShortcutIcons(String packageName, Bundle icons) throws RemoteException;

	void onPackageChanged(String packageName) throws RemoteException;

	Intent getActionIntent(ShortcutAction action) throws RemoteException;

	void reportActionUsed(ShortcutAction action) throws RemoteException;

	void sync() throws RemoteException;

	List<String> getSuggestionPackages() throws RemoteException;

	abstract class Stub extends Binder implements ISesameConnect {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISesameConnect asInterface(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof ISesameConnect ? (ISesameConnect) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
