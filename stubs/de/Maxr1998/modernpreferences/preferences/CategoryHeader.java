// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: a header line that starts a group of preferences; not clickable.
package de.Maxr1998.modernpreferences.preferences;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.Preference;

public class CategoryHeader extends Preference {
	public static final int RESOURCE_CONST = -2;

	public CategoryHeader(String key) {
		super(key);
	}

	@Override
	public int getWidgetLayoutResource() {
		return RESOURCE_CONST;
	}

	@Override
	public void performClick(PreferenceViewHolder holder) {
	}
}
