/*
 * Wraps a bound remote ISesameConnect service in static helpers that let the host app search apps
 * and shortcuts, read usage data, resolve shortcuts and launch them. Each query is guarded by
 * isBridgeBound and IntegrationState.enabled, so while unbound or disabled it quietly returns an
 * empty list, null or false. connect starts the binding through a BridgeConnection, whose
 * callbacks set or clear the shared bridgeService field and schedule reconnects. It also registers
 * a PackageWatcher that forwards package and shortcut changes to the service. Slow work runs off
 * the caller's thread: suggestions on a six-thread daemon pool, and icon syncs one at a time on a
 * single-thread executor. Most failures are caught and passed to ErrorLog rather than thrown to
 * callers.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ninja.sesame.lib.bridge.v1.IntegrationOnComplete;
import ninja.sesame.lib.bridge.v1.SearchResults;
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import ninja.sesame.lib.bridge.v1.ShortcutAction;
import ninja.sesame.lib.bridge.v1.SuggestOnComplete;
import ninja.sesame.lib.bridge.v1.access.IntegrationActivity;
import ninja.sesame.lib.bridge.v1.access.RelayActivity;
import ninja.sesame.lib.bridge.v1_1.ShortcutUsage;
import ninja.sesame.lib.bridge.v1_1.ISesameConnect;

/**
 * All state is static, so the class acts as one process-wide instance. Every query method returns
 * its empty result until connect has run and onServiceConnected has set bridgeService.
 */
public class SesameBridge {

	/**
	 * The single registered LauncherApps callback. connect unregisters any previous instance
	 * before replacing it, and disconnect unregisters it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static PackageWatcher       packageCallback   = null;
	/**
	 * Source of SearchResults.iter. Successive search calls take 0, 1, 2 and so on, so a
	 * callback's results can be matched to the query that produced them.
	 */
	private static AtomicInteger        searchCounter     = new AtomicInteger(0);
	/**
	 * Remote proxy; isBridgeBound reports true exactly when this is non-null. It is set in
	 * onServiceConnected and cleared by disconnect and by the binding-failure callbacks.
	 */
	private static ISesameConnect    bridgeService     = null;
	@SuppressLint("StaticFieldLeak") // must be app context
	private static BridgeConnection     bridgeConnection  = null;
	/**
	 * Runs IconSyncTask instances strictly one after another, so overlapping sync requests queue
	 * instead of running at the same time.
	 */
	private static final ExecutorService singleExecutor   = Executors.newSingleThreadExecutor();
	/**
	 * Runs SuggestTask work on up to six concurrent threads. The threads are daemon threads, so
	 * they do not keep the process's JVM alive on their own.
	 */
	private static       ExecutorService workerPool       = Executors.newFixedThreadPool(6, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			final Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Creates an immutable PendingIntent for the intent itself and stores it as the packageAuth
	 * extra. The PendingIntent is built before the extra is added, so it wraps the intent without
	 * that extra. The same intent object is returned, left without the extra if creation throws.
	 */
	public static Intent attachPackageAuth(Context context, Intent intent) {
		try {
			final PendingIntent auth = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
			intent.putExtra("packageAuth", auth);
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
		return intent;
	}

	/**
	 * Returns an intent that opens the companion's settings for packageName. It returns null when
	 * unbound or disabled, when the package is not in the cached suggestion set, or on error. An
	 * empty cache first triggers one synchronous syncSuggestionCache fill.
	 */
	public static Intent openSettingsIntent(String packageName) {
		Intent intent = null;
		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				final long now = System.nanoTime();
				if(IntegrationState.packages.isEmpty()) {
					syncSuggestionCache();
				}
				final boolean findMatch = IntegrationState.packages.contains(packageName);
				final long fin = System.nanoTime();
				if (findMatch) {
					intent = new Intent("ninja.sesame.app.action.OPEN_SETTINGS")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.setPackage("ninja.sesame.app.edge")
						.putExtra("package", packageName);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}
		return intent;
	}

	/**
	 * Maps a bridge shortcut to the platform ShortcutInfo. The service describes the shortcut in a
	 * Bundle, and only entries typed as deep-link shortcut info that carry both a flattened
	 * activity component and a shortcut id are looked up through LauncherApps for the current
	 * user. Any other case gives null: API below 25, unbound or disabled, another type, missing
	 * fields, no match, or any exception.
	 */
	public static ShortcutInfo findShortcutInfo(Context context, SesameShortcut shortcut) {
		if(Build.VERSION.SDK_INT < 25) return null;

		try {
			ShortcutInfo shortcutInfo = null;

			if(!isBridgeBound() || !IntegrationState.enabled) {
				return null;
			}

			final Bundle extras = bridgeService.getShortcutInfo(shortcut);

			final String extra = extras.getString("type");
			final boolean isSystemShortcut = TextUtils.equals(extra, "DEEP_LINK_SHORTCUT_INFO");
			if(!isSystemShortcut) {
				return null;
			}

			final String activityComponent = extras.getString("activityComponent");
			final String shortcutId = extras.getString("shortcutId");

			if(TextUtils.isEmpty(activityComponent) || TextUtils.isEmpty(shortcutId)) {
				return null;
			}

			// unflattenFromString returns null for a string without a slash. getPackageName then
			// throws, and the catch returns null.
			final ComponentName component = ComponentName.unflattenFromString(activityComponent);
			final String packageName = component.getPackageName();

			final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);

			final LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
			// Dynamic, manifest and pinned shortcuts are all matched, so the id is found however
			// the target app published it.
			final int queryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;
			shortcutQuery.setQueryFlags(queryFlags);
			shortcutQuery.setPackage(packageName);
			shortcutQuery.setActivity(component);
			shortcutQuery.setShortcutIds(Collections.singletonList(shortcutId));

			// This query needs shortcut host permission. Without it the call throws, and the catch
			// below turns that into a null return.
			final List<ShortcutInfo> matches = launcherApps.getShortcuts(shortcutQuery, Process.myUserHandle());
			if(matches == null || matches.isEmpty()) {
				return shortcutInfo;
			}

			// Only the first match is used.
			shortcutInfo = matches.get(0);

			return shortcutInfo;

		} catch (Throwable t) {
			ErrorLog.log(t);
		}

		return null;
	}

	/**
	 * Lists recent app-level entries using the appComponent context and a null package name, so no
	 * package filter is passed. When unbound, disabled or failing, the initial empty list is
	 * returned.
	 */
	public static List<SesameShortcut> listAppShortcuts(int maxResults) {
		List<SesameShortcut> result = new ArrayList<>();

		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				final String packageName = null;
				final String[] contexts = { "appComponent" };
				result = bridgeService.getRecentPackageShortcuts(packageName, maxResults, contexts);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		return result;
	}

	/**
	 * Builds ShortcutUsage objects from the service's parallel arrays: entry i combines
	 * shortcuts[i], openCounts[i] and lastOpens[i]. Unlike the list methods, it returns null
	 * rather than an empty list when unbound, disabled or failing, so callers must check for null.
	 */
	public static List<ShortcutUsage> getShortcutUsage(long fromTimeMillis, long toTimeMillis, int maxResults, String[] contexts) {
		List<ShortcutUsage> result = null;

		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				final Bundle bundle = bridgeService.getShortcutUsage(fromTimeMillis, toTimeMillis, maxResults, contexts);
				// The class loader must be set before reading the parcelable array. Otherwise
				// unparcelling SesameShortcut values that came from another process cannot find
				// the class.
				bundle.setClassLoader(SesameShortcut.class.getClassLoader());

				final Parcelable[] rawShortcuts = bundle.getParcelableArray("shortcuts");
				// getParcelableArray yields a Parcelable[], and a direct cast to SesameShortcut[]
				// would throw. copyOf with the target array class builds a real SesameShortcut[];
				// for example, 3 raw entries become a 3-element typed array.
				final SesameShortcut[] shortcuts = Arrays.copyOf(rawShortcuts, rawShortcuts.length, SesameShortcut[].class);
				final int[] openCounts = bundle.getIntArray("openCounts");
				final long[] lastOpens = bundle.getLongArray("lastOpens");
				result = new ArrayList<>(shortcuts.length);
				// If openCounts or lastOpens is missing or shorter than shortcuts, the indexing
				// throws, and the catch below resets result to null.
				for(int i = 0; i < shortcuts.length; ++i) {
					final ShortcutUsage usage = new ShortcutUsage();
					usage.shortcut = shortcuts[i];
					usage.openCount = openCounts[i];
					usage.lastOpened = lastOpens[i];
					result.add(usage);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
				// Drops any partly built list, so a failure never returns partial usage data.
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns recent deep-link and contact shortcuts for one activity component;
	 * includeTempShortcuts adds the tempDeepLink context. Returns an empty list when unbound,
	 * disabled or on failure.
	 */
	public static List<SesameShortcut> listActivityShortcuts(ComponentName activityComponent, boolean includeTempShortcuts, int maxResults) {
		List<SesameShortcut> result = new ArrayList<>();

		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				final String[] contexts = includeTempShortcuts?
					new String[] { "deepLink", "tempDeepLink", "contact" }:
					new String[] { "deepLink", "contact" };

				result = bridgeService.getRecentComponentShortcuts(activityComponent, maxResults, contexts);

			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		return result;
	}

	/**
	 * Same contexts and fallbacks as listActivityShortcuts, but filtered by package name instead
	 * of component.
	 */
	public static List<SesameShortcut> listPackageShortcuts(String packageName, boolean includeTempShortcuts, int maxResults) {
		List<SesameShortcut> result = new ArrayList<>();

		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				final String[] contexts = includeTempShortcuts?
					new String[] { "deepLink", "tempDeepLink", "contact" }:
					new String[] { "deepLink", "contact" };

				result = bridgeService.getRecentPackageShortcuts(packageName, maxResults, contexts);

			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		return result;
	}

	/**
	 * Runs the app, shortcut and quick searches synchronously, and can start suggestions
	 * asynchronously. A negative limit means unlimited and zero skips that kind. term must be
	 * non-null, because it is trimmed outside any try. Whenever the method returns, the result is
	 * non-null and carries the trimmed term and a fresh iter number, even if every search was
	 * skipped.
	 */
	public static SearchResults search(String term, int maxAppResults, int maxShortcutResults, boolean boolForNowKnownAs_includeSuggestions, SuggestOnComplete callback, int maxSuggestionResults) {
		final SearchResults results = new SearchResults();

		results.iter = searchCounter.getAndIncrement();
		// A labeled block; each break below jumps straight to returning results that already hold
		// iter and queryTerm.
		onComplete:
		{
			// prevent processing of empty queries
			term = term.trim();
			results.queryTerm = term;

			// Negative limits become Integer.MAX_VALUE. For example, maxAppResults of -1 becomes
			// 2147483647, so the later > 0 checks treat it as unlimited.
			if(maxAppResults < 0)        maxAppResults = Integer.MAX_VALUE;
			if(maxShortcutResults < 0)   maxShortcutResults = Integer.MAX_VALUE;
			if(maxSuggestionResults < 0) maxSuggestionResults = Integer.MAX_VALUE;

			if(!isBridgeBound() || !IntegrationState.enabled) {
				break onComplete;
			}
			if(TextUtils.isEmpty(term)) {
				break onComplete;
			}

			// no-op if no limits
			final boolean suggestionsEnabled = callback != null && maxSuggestionResults != 0;
			// With limits of 0 and 0, includeSuggestions false and no usable callback, no service
			// call is made.
			if(maxAppResults == 0 && maxShortcutResults == 0 && !boolForNowKnownAs_includeSuggestions && !suggestionsEnabled) {
				break onComplete;
			}

			try {
				// store immediate results
				String[] contexts = { "appComponent" };

				if(maxAppResults > 0) {
					final List<SesameShortcut> appResults = bridgeService.search(term, maxAppResults, contexts);
					results.appResults.addAll(appResults);
				}

				// Shortcut search uses the same three contexts as the list methods do when temp
				// shortcuts are included.
				contexts = new String[] { "deepLink", "tempDeepLink", "contact" };

				if(maxShortcutResults > 0) {
					final List<SesameShortcut> shortcutResults = bridgeService.search(term, maxShortcutResults, contexts);
					results.shortcutResults.addAll(shortcutResults);
				}

				if(boolForNowKnownAs_includeSuggestions) {
					final List<SesameShortcut> quickSearchResults = bridgeService.quickSearch(term);
					results.quickSearchResults.addAll(quickSearchResults);
				}

				// If any earlier service call threw, this line is never reached, and the callback
				// is not invoked. Otherwise the task appends suggestions to this same results
				// object, which the caller already holds, so its suggestions list can change after
				// search returns.
				if(callback != null && maxSuggestionResults > 0) {
					new SuggestTask(results, callback, maxSuggestionResults).executeOnExecutor(workerPool);
				}

			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		return results;
	}

	/**
	 * Fetches suggestions for results.queryTerm on a worker thread, appends them to results, then
	 * passes results to the callback from onPostExecute. The callback fires even when the fetch is
	 * skipped or fails, just without new suggestions.
	 */
	private static class SuggestTask extends AsyncTask<Void, Void, Void> {

		private final SearchResults     results;
		private final SuggestOnComplete callback;
		private final int               limit;

		public SuggestTask(SearchResults results, SuggestOnComplete callback, int maxResults) {
			this.results = results;
			this.callback = callback;
			// Negative limits map to unlimited here as well, although search only starts the task
			// with a positive limit.
			this.limit = maxResults < 0? Integer.MAX_VALUE: maxResults;
		}

		protected Void queryInBackground(Void... _ignore) {
			try {
				if(limit == 0) return null;
				// Checked again because the binding or the enabled flag can change between
				// submission and execution.
				if(!isBridgeBound() || !IntegrationState.enabled) return null;

				final List<SesameShortcut> suggestionResults = bridgeService.suggest(results.queryTerm, limit);
				results.suggestions.addAll(suggestionResults);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}

			return null;
		}

		/**
		 * Errors from the callback are logged so they do not escape onPostExecute.
		 */
		protected void deliver(Void _ignore) {
			try {
				callback.onComplete(results);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return queryInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			deliver(result);
		}
	}

	/**
	 * Returns the raw proxy, or null when not bound. Connection callbacks can clear it at any
	 * time, so callers should read it once and check it for null.
	 */
	public static ISesameConnect getBridge() {
		return bridgeService;
	}

	/**
	 * Unbinds, clears bridgeService, notifies the init callback through onDisconnect, and
	 * unregisters the package watcher. Once bridgeService is cleared, every guarded method returns
	 * its empty result. The inner try lets state still be cleared if unbinding fails, for example
	 * when connect never ran.
	 */
	public static void disconnect(Context context) {
		try {
			// Uses the application context, matching the context that connect bound with.
			context = context.getApplicationContext();
			try {
				context.unbindService(bridgeConnection);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
			bridgeService = null;
			if (bridgeConnection != null && bridgeConnection.getInitCallback() != null) {
				bridgeConnection.getInitCallback().onDisconnect();
			}
			bridgeConnection = null;

			final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
			if (launcherApps == null || packageCallback == null) return;
			try {
				launcherApps.unregisterCallback(packageCallback);
			} catch (Throwable ignored) {
			}
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	/**
	 * Stores the four values as one comma-joined string under customIntegrationDialogParams. For
	 * example, 1, -1, 300 and 200 are stored as "1,-1,300,200".
	 */
	public static void saveIntegrationDialogParams(Context context, int requestCode, int resultCode, int resultW, int resultH) {
		try {
			final String params = requestCode + "," + resultCode + "," + resultW + "," + resultH;
			Prefs.set(context, "customIntegrationDialogParams", params);
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	/**
	 * Queues an icon sync for packageName on the single-thread executor. A null or empty name
	 * leaves the shortcut query unfiltered, so every package is covered.
	 */
	public static void syncShortcutIcons(Context context, String packageName) {
		if(isBridgeBound() && IntegrationState.enabled) {
			new IconSyncTask(context, packageName).executeOnExecutor(singleExecutor);
		}
	}

	/**
	 * Collects the platform ShortcutInfo list for this app's user and pushes it to the service
	 * together with icon paths and intent URIs from ShortcutHelper. It needs API 25, a live
	 * binding, enabled integration and shortcut host permission; without any of these it does
	 * nothing.
	 */
	private static class IconSyncTask extends AsyncTask<Void, Void, Void> {

		@SuppressLint("StaticFieldLeak")
		private final Context appContext;
		private final String packageFilter;

		public IconSyncTask(Context context, String packageFilter) {
			this.appContext = context;
			this.packageFilter = packageFilter;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(Build.VERSION.SDK_INT < 25) return null;

			try {
				final LauncherApps launcherApps = (LauncherApps) appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
				// The proxy is read once into a local, so later checks and the final call use the
				// same object even if the field is cleared meanwhile.
				final ISesameConnect bridge = getBridge();
				shouldSync:
				{
					// A labeled block; each failed precondition jumps past the sync to the shared
					// return.
					if(!isBridgeBound() || !IntegrationState.enabled || bridge == null) break shouldSync;

					final boolean isShortcutHost = launcherApps.hasShortcutHostPermission();
					if(!isShortcutHost) break shouldSync;

					final List<ShortcutInfo> shortcutResults;
					final LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
					final int queryFlags =  LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;
					shortcutQuery.setQueryFlags(queryFlags);
					if(!TextUtils.isEmpty(packageFilter)) shortcutQuery.setPackage(packageFilter);
					shortcutResults = launcherApps.getShortcuts(shortcutQuery, Process.myUserHandle());
					if(shortcutResults == null) return null;

					final ShortcutInfo[] infos = shortcutResults.toArray(new ShortcutInfo[0]);
					final String[] icons        = ShortcutHelper.iconPaths(appContext, infos, packageFilter);
					final String[] uris         = ShortcutHelper.intentUris(appContext, infos);

					// Either helper returning null aborts the sync, and nothing is sent.
					if(icons == null || uris == null) {
						return null;
					}

					final Bundle iconsBundle = new Bundle();
					iconsBundle.putParcelableArray("shortcuts", infos);
					iconsBundle.putStringArray("icons", icons);
					iconsBundle.putStringArray("intents", uris);

					// The same filter, possibly null, is passed along with the bundle.
					bridge.updateShortcutIcons(packageFilter, iconsBundle);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}

			return null;
		}
	}

	/**
	 * Forwards launcher package events to the service, and starts a reconnect when the companion
	 * package itself appears or changes. Forwarding needs a bound service and enabled integration.
	 * Events that arrive while unbound are dropped, not queued.
	 */
	private static class PackageWatcher extends LauncherApps.Callback {

		private final Context appContext;

		public PackageWatcher(Context context) {
			appContext = context.getApplicationContext();
		}

		@Override
		public void onPackageAdded(String packageName, UserHandle user) {
			try {
				// Installing the companion triggers an immediate connect with no init callback, so
				// none of the follow-up work in onServiceConnected runs.
				if(TextUtils.equals(packageName, "ninja.sesame.app.edge")) {
					if(!SesameBridge.isBridgeBound()) {
						SesameBridge.connect(appContext, null);
					}
				}

				final ISesameConnect bridge = getBridge();

				if (SesameBridge.isBridgeBound() && IntegrationState.enabled && bridge != null) {
					bridge.onPackageChanged(packageName);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onPackageChanged(String packageName, UserHandle user) {
			try {
				if(TextUtils.equals(packageName, "ninja.sesame.app.edge")) {
					if(!SesameBridge.isBridgeBound()) {
						// For an update, the reconnect is deferred by 16000 ms. It checks the
						// binding again first, so it is skipped if another reconnect has already
						// succeeded.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run() {
								if(!SesameBridge.isBridgeBound()) {
									SesameBridge.connect(appContext, null);
								}
							}
						}, 16000);
					}
				}

				if (SesameBridge.isBridgeBound() && IntegrationState.enabled && getBridge() != null) {
					getBridge().onPackageChanged(packageName);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onPackageRemoved(String packageName, UserHandle user) {
			try {
				if (SesameBridge.isBridgeBound() && IntegrationState.enabled && getBridge() != null) {
					getBridge().onPackageChanged(packageName);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
			try {
				// A null array would throw here, and the error is logged.
				final List<String> packages = Arrays.asList(packageNames);
				if(packages.contains("ninja.sesame.app.edge")) {
					if(!SesameBridge.isBridgeBound()) {
						SesameBridge.connect(appContext, null);
					}
				}

				final ISesameConnect bridge = getBridge();

				if (SesameBridge.isBridgeBound() && IntegrationState.enabled && bridge != null) {
					for (final String packageName : packageNames) {
						bridge.onPackageChanged(packageName);
					}
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
			try {
				final ISesameConnect bridge = getBridge();

				if (SesameBridge.isBridgeBound() && IntegrationState.enabled && bridge != null) {
					for (final String packageName : packageNames) {
						bridge.onPackageChanged(packageName);
					}
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
			// Shortcut changes trigger a per-package icon sync, which does nothing while unbound
			// or disabled.
			syncShortcutIcons(appContext, packageName);
		}
	}

	/**
	 * Connect to the Bridge {@link ISesameConnect} service managed by the
	 * core integration module in {@code ninja.sesame.app.edge}.
	 *
	 * @param context      Context object used for certain integration tasks
	 * @param initCallback Optional callback triggered on connection status changes
	 */
	public static void connect(Context context, SesameInitOnComplete initCallback) {
		// The steps run in order: the provider authority and enabled flag are set, the companion
		// is started, the bind is attempted, and the package watcher is replaced. Each step has
		// its own try, so a failure in one still lets the later steps run.
		try {
			final Context appContext = context.getApplicationContext();
			// For example, package com.example.launcher gives the authority
			// com.example.launcher.sesame-lib.icons.
			final String authority = appContext.getPackageName() + ".sesame-lib.icons";
			IntegrationProvider.authority = authority;
			IntegrationState.enabled = isIntegrationEnabled(appContext);

			// ---------------------------------------------------------------------------------
			// wake up Sesame if possible, so it's ready to accept the bind
			// ---------------------------------------------------------------------------------
			try {
				final Intent sleepyIntent = new Intent("com.teslacoilsw.BLANK_ACTIVITY");
				sleepyIntent.setPackage("ninja.sesame.app.edge");
				sleepyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				appContext.startActivity(sleepyIntent);
			} catch(ActivityNotFoundException aneT) {
				// A missing activity is logged by package name only, and the bind is still
				// attempted.
				ErrorLog.log(null, "unable to resolve Intent for %s", "ninja.sesame.app.edge");
			} catch (Throwable t) {
				ErrorLog.log(t);
			}

			try {
				// The connection is stored before binding, so disconnect can reach it even while
				// the bind is still pending.
				bridgeConnection = new BridgeConnection(appContext, initCallback);
				final ComponentName sesameCoreService = new ComponentName("ninja.sesame.app.edge", "ninja.sesame.lib.bridge.v1_1.SesameConnect");
				// bindService returns false when the service cannot be bound. In that case the
				// init callback gets onDisconnect right away instead of waiting for a callback
				// that will not come.
				final boolean didhAttemptBind = appContext.bindService(new Intent().setComponent(sesameCoreService), bridgeConnection, Context.BIND_AUTO_CREATE);
				if(!didhAttemptBind && initCallback != null) {
					initCallback.onDisconnect();
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}

			try {
				final LauncherApps launcherApps = (LauncherApps) appContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
				if(launcherApps != null) {
					// Unregistering the old watcher first means repeated connect calls never leave
					// two callbacks forwarding each event.
					if(packageCallback != null) {
						try {
							launcherApps.unregisterCallback(packageCallback);
						} catch (Throwable ignored) {
						}
					}

					packageCallback = new PackageWatcher(appContext);
					launcherApps.registerCallback(packageCallback);
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}

		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	/**
	 * Receives binding lifecycle events and keeps bridgeService in step with them. A dead or
	 * disconnected binding is unbound and connect is retried after a delay, reusing the same init
	 * callback. A null binding is only unbound, with no retry.
	 */
	private static class BridgeConnection implements ServiceConnection {

		private final Context                   appContext;
		private final SesameInitOnComplete initCallback;

		public BridgeConnection(Context context, SesameInitOnComplete initCallback) {
			this.appContext = context.getApplicationContext();
			this.initCallback = initCallback;
		}

		public SesameInitOnComplete getInitCallback() {
			return initCallback;
		}

		@Override
		public void onBindingDied(ComponentName name) {
			try{ appContext.unbindService(this); }catch(Throwable ignored) {}
			try {
				bridgeService = null;
				// re-connect if possible
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!SesameBridge.isBridgeBound()) {
							SesameBridge.connect(appContext, initCallback);
						}
					}
				}, 8000);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onNullBinding(ComponentName name) {
			try{ appContext.unbindService(this); }catch(Throwable ignored) {}
			try {
				bridgeService = null;
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				// asInterface gives null for a null binder, and that case is reported through
				// onDisconnect.
				bridgeService = ISesameConnect.Stub.asInterface(binder);
				// Refreshing the enabled flag, the initial icon sync and the cache fill all happen
				// only when an init callback was supplied. Reconnects started by PackageWatcher
				// pass null, so they skip all three.
				if(initCallback != null) {
					if(bridgeService != null) {
						IntegrationState.enabled = isIntegrationEnabled(appContext);
						initCallback.onConnect();
						
						// A null filter syncs icons for every package. The cache fill then
						// supplies the package set that openSettingsIntent checks.
						syncShortcutIcons(appContext, null);
						syncSuggestionCache();
					} else {
						initCallback.onDisconnect();
					}
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The remote process went away. The binding is released and connect is retried after
			// 4000 ms if nothing has rebound by then.
			try{ appContext.unbindService(this); }catch(Throwable ignored) {}
			try {
				bridgeService = null;
				// re-connect if possible
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						if(!SesameBridge.isBridgeBound()) {
							SesameBridge.connect(appContext, initCallback);
						}
					}
				}, 4000);
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}
	}

	/**
	 * Saves the choice, updates the in-memory flag and callback, then opens IntegrationActivity
	 * with the package name and new state. FLAG_ACTIVITY_NEW_TASK is added only for non-Activity
	 * contexts, which the platform requires when starting an activity from outside an activity.
	 */
	public static void enableIntegration(Context context, boolean enabled, IntegrationOnComplete integrationCallback) {
		try {
			Prefs.set(context, "isIntegrationEnabled", enabled);
			IntegrationState.enabled = enabled;
			IntegrationState.callback = integrationCallback;

			final Intent edgeIntent = new Intent(context, IntegrationActivity.class);
			edgeIntent.setAction("ninja.sesame.app.action.ENABLE_INTEGRATION");
			edgeIntent.putExtra("package", context.getPackageName());
			edgeIntent.putExtra("isIntegrationEnabled", enabled);
			if (!(context instanceof Activity)) {
				edgeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(edgeIntent);
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	/**
	 * Attempts to launch the shortcut referenced by the given action.
	 *
	 * @param context context used in launching shortcut
	 * @param action ShortcutAction to perform
	 */
	public static boolean launchShortcut(Context context, ShortcutAction action) {
		boolean success = false;
		if(isBridgeBound() && IntegrationState.enabled) {
			try {
				// Intents aimed at this app's RelayActivity, with the relay action and the
				// shortcutInfo relay type, are resolved through ShortcutHelper. Any other intent
				// is started directly in a new task above home. Usage is reported only after a
				// successful launch.
				Intent intent = bridgeService.getActionIntent(action);
				if(intent != null) {
					final ComponentName component = intent.getComponent();
					final ComponentName relayComponent = new ComponentName(context, RelayActivity.class);
					final String intentAction = intent.getAction();
					final String relayType = intent.getStringExtra("relay_type");

					// All three must match; for example, a relay intent with a different
					// relay_type is started as an ordinary activity.
					if(Objects.equals(component, relayComponent)
						&& TextUtils.equals(intentAction, "ninja.sesame.lib.bridge.v1.action.RELAY")
						&& TextUtils.equals(relayType, "shortcutInfo")) {
						success = ShortcutHelper.relayShortcut(context, intent);
					} else {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						context.startActivity(intent);
						success = true;
					}

					if(success) {
						// If reporting throws after a successful start, success is already true,
						// and the method still returns true.
						bridgeService.reportActionUsed(action);
					}
				}
			} catch (Throwable t) {
				ErrorLog.log(t);
			}
		}

		return success;
	}

	/**
	 * Asks the integration content provider whether this package is enabled, reading only the
	 * first row. A row for another package is logged and counts as disabled; no cursor, no rows or
	 * an error also give false. The enabled column goes through Boolean.parseBoolean, so any text
	 * other than "true" (ignoring case) means false.
	 */
	private static boolean queryIntegrationEnabled(Context context) {
		boolean enabled = false;

		Cursor cursor = null;
		try {
			final String packageName = context.getPackageName();
			final Uri uri = IntegrationProvider.contentUri.buildUpon().appendQueryParameter("package", packageName).build();

			cursor = context.getContentResolver().query(uri, null, null, null, null);

			// Both paths end in a break, so at most one row is read.
			while (cursor != null && cursor.moveToNext()) {
				final String resultPackage = cursor.getString(cursor.getColumnIndex("package"));
				if(!TextUtils.equals(packageName, resultPackage)) {
					ErrorLog.log(null, "Sesame returned unexpected integration package: ctxPkg=%s, resultPkg=%s", packageName, resultPackage);
					break;
				}
				enabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enabled")));
				break;
			}
		} catch (Throwable t) {
			ErrorLog.log(t);
		} finally {
			// The close is guarded so a failure while closing cannot change the computed result.
			try {
				if(cursor != null && !cursor.isClosed()) cursor.close();
			} catch (Throwable ignored) {
			}
		}

		return enabled;
	}

	/**
	 * Tests whether the server service is currently bound.
	 *
	 * @return {@code true} if the service is bound, otherwise {@code false}
	 */
	public static boolean isBridgeBound() {
		// Only the field is tested, so this stays true after the remote process dies until a
		// connection callback clears it.
		boolean isBound = false;
		try {
			isBound = bridgeService != null;
		} catch (Throwable t) {
			ErrorLog.log(t);
		}

		return isBound;
	}

	/**
	 * Re-asserts enabled state of current integration and updates the local integration state.
	 *
	 * @param context the current context
	 *
	 * @return true if integration is enabled, otherwise false
	 */
	public static boolean refreshIntegrationState(Context context) {
		// If the stored flag is false, short-circuit && skips the provider query. If it is true
		// but the provider says false, the stored flag is rewritten to false and false is
		// returned.
		try {
			final boolean storedEnabledState = isIntegrationEnabled(context);
			final boolean queriedEnabledState = storedEnabledState && queryIntegrationEnabled(context);
			IntegrationState.enabled = storedEnabledState;
			// we only consider integration enabled if both stored and queried values are true
			if(storedEnabledState && !queriedEnabledState) {
				Prefs.set(context, "isIntegrationEnabled", false);
				IntegrationState.enabled = false;
			}
			return storedEnabledState && queriedEnabledState;
		} catch (Throwable t) {
			ErrorLog.log(t);
		}

		return false;
	}

	/**
	 * Obtains an Intent that may be used to launch the Sesame configuration activity.
	 *
	 * @return Intent object used to launch Sesame configuration activity
	 */
	public static Intent configIntegrationIntent() {
		return new Intent("ninja.sesame.app.action.CONFIG_INTEGRATION")
			.setPackage("ninja.sesame.app.edge")
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Tests whether a local Sesame integration is enabled. This test does not include
	 * a package query or content-provider test. See {@link #refreshIntegrationState}
	 * for a full integration check.
	 *
	 * @param context the current context
	 *
	 * @return integration status
	 */
	private static boolean isIntegrationEnabled(Context context) {
		// Passes true as the default, so integration counts as enabled until enableIntegration or
		// refreshIntegrationState stores false.
		return Prefs.get(context, "isIntegrationEnabled", true);
	}

	public static void syncBridge() {
		try {
			// Does nothing while unbound or disabled.
			if (isBridgeBound() && IntegrationState.enabled) {
				bridgeService.sync();
			}
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	public static void startConfirmIntegration(Context context) {
		try {
			// FLAG_ACTIVITY_NEW_TASK is always set, so any context can start the confirmation
			// screen.
			context.startActivity(new Intent(context, IntegrationActivity.class)
				.setAction("ninja.sesame.lib.bridge.v1.action.CONFIRM_INTEGRATION")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}

	/**
	 * Fetches the package list from the bridge and caches it in memory.
	 */
	public static void syncSuggestionCache() {
		try {
			if(!isBridgeBound() || !IntegrationState.enabled) return;

			final ISesameConnect bridge = getBridge();
			if(bridge == null) return;

			// let's clear this every time we blast it out
			final long now = System.nanoTime();
			// The list is fetched before the clear, so a failing call leaves the old cache intact.
			// A null list makes addAll throw after the clear, which leaves the cache empty.
			final List<String> suggestionPackages = bridge.getSuggestionPackages();
			final long fin = System.nanoTime();

			IntegrationState.packages.clear();
			IntegrationState.packages.addAll(suggestionPackages);

		} catch (Throwable t) {
			ErrorLog.log(t);
		}
	}
}
