/*
 * Maps three SettingsAction constants to case numbers 1 to 3 by ordinal in a table built once on
 * class load; any other action reads the default 0 and so matches no case.
 */
package dralalio.launcher.settings;

import app.core.SettingsAction;

// Ordinal lookup table used by switches over the settings actions.
public final class SettingsSwitchMap {
    public static final int[] $SwitchMap$common$SettingsAction = new int[SettingsAction.values().length];

    static {
        $SwitchMap$common$SettingsAction[SettingsAction.LAUNCHER_LOCATION_PERMISSION_REQUEST.ordinal()] = 1;
        $SwitchMap$common$SettingsAction[SettingsAction.OPEN_LOCATION_CHOOSER.ordinal()] = 2;
        $SwitchMap$common$SettingsAction[SettingsAction.LAUNCH_PRO_UPGRADE.ordinal()] = 3;
    }
}
