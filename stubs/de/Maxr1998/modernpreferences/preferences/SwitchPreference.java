// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: a two-state preference shown with a switch.
package de.Maxr1998.modernpreferences.preferences;

import dralalio.launcher.R;

public class SwitchPreference extends TwoStatePreference {
	public SwitchPreference(String key) {
		super(key);
	}

	@Override
	public int getWidgetLayoutResource() {
		return R.layout.map_switch;
	}
}
