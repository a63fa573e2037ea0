package dralalio.launcher.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import app.core.HomePresenter;

import dralalio.launcher.core.LauncherContext;
import dralalio.launcher.util.HomeCardManager;

/**
 * Whether the launcher may read notifications (the listener's access), whether the user wants
 * them (dots, media player) and whether the system shows dots at all.
 */
public class NotificationSettings {
    private final LauncherContext launcher;

    public NotificationSettings(LauncherContext launcher) {
        this.launcher = launcher;
    }

    private SharedPreferences prefs() {
        return launcher.getSharedPreferences();
    }

    /** The user wants notification dots and the notification list. */
    public boolean isEnabled() {
        return prefs().getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", enabled).apply();
    }

    public void setMediaPlayerEnabled(boolean enabled) {
        prefs().edit().putBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", enabled).apply();
    }

    public boolean isMediaPlayerEnabled() {
        return prefs().getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true);
    }

    /** Notification access is granted to this launcher's listener. */
    public boolean getHasPermission() {
        return NotificationManagerCompat.getEnabledListenerPackages(launcher.getContext())
                .contains(launcher.getContext().getPackageName());
    }

    public boolean isAvailable() {
        return getHasPermission();
    }

    /** The system's own "allow notification dots" setting. */
    public boolean getDotsEnabled() {
        return Settings.Secure.getInt(launcher.getContext().getContentResolver(), "notification_badging", 1) == 1;
    }

    public boolean isListenerConnected() {
        return NotificationListener.Companion.getInstance() != null;
    }

    /** Opens the system's notification access screen. */
    public void requestAccess() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.getContext().startActivity(intent);
    }

    public void requestPermission() {
        requestAccess();
    }

    public void disable() {
        setEnabled(false);
        setMediaPlayerEnabled(false);
    }

    public void logEvent(String name) {
        launcher.getEventLogger().logSimpleEvent(name);
    }

    /** The home list's info cards; null before the home list is built. */
    public HomeCardManager cardManager() {
        HomePresenter presenter = launcher.homeScreen().headerPresenter();
        return presenter == null ? null : presenter.getHeaderView();
    }
}
