/*
 * Gathers constants and helpers for reading launcher settings providers: a list of permission
 * names used by a range of launchers, plus nested column types and classes that build content URIs
 * for the favorites and workspace screens tables of a given provider authority.
 */
package app.core;

import android.net.Uri;
import android.provider.BaseColumns;

public class LauncherContract {

    /**
     * Each entry is one launcher package's READ_SETTINGS permission; several launchers appear
     * here, and one launcher has two entries.
     */
    public static final String[] readSettingsPermissions = new String[] {
            "com.android.launcher.permission.READ_SETTINGS", // default
            "com.google.android.launcher.permission.READ_SETTINGS",// google
            "com.actionlauncher.playstore.permission.READ_SETTINGS", // action
            "com.anddoes.launcher.permission.READ_SETTINGS",
            "com.android.launcher3.permission.READ_SETTINGS", // launcher 3
            "com.google.android.apps.nexuslauncher.permission.READ_SETTINGS",// google pixel
            "com.htc.launcher.permission.READ_SETTINGS", // htc
            "com.huawei.android.launcher.permission.READ_SETTINGS", // huawei
            "com.lge.launcher3.permission.READ_SETTINGS",// lge
            "com.samsung.android.launcher.permission.READ_SETTINGS", // samsung
            "home.solo.launcher.free.permission.READ_SETTINGS",// solo
            "net.oneplus.launcher.permission.READ_SETTINGS", // one plus
            "org.adw.launcher.permission.READ_SETTINGS", // ADW
            "org.adw.launcher.permission.v2.READ_SETTINGS",// ADW
            "com.teslacoilsw.launcher.permission.READ_SETTINGS"// nova
    };

    /**
     * Package-private base type that extends BaseColumns, so every column interface and table
     * class below inherits the _ID and _COUNT column names.
     */
    interface LauncherColumns extends BaseColumns {
    }

    public interface FavoritesColumns extends LauncherColumns {
    }

    public static final class WorkspaceScreens implements LauncherColumns {

        public static Uri getWorkspaceScreensUri(String authority) {
            return Uri.parse("content://" + authority + "/workspaceScreens");
        }

    }

    public static final class Favorites implements FavoritesColumns {

        /**
         * Builds the URI the same way as the workspace screens table, with "/favorites" as the
         * path.
         */
        public static Uri getFavoritesUri(String authority) {
            return Uri.parse("content://" + authority + "/favorites");
        }
    }
}
