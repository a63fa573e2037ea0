// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: a preference that is on or off; a click toggles it, tells the
// listener and, if persistent, stores the value under its key. Preferences that name it as their
// dependency are enabled only while it is on.
package de.Maxr1998.modernpreferences.preferences;

import java.util.HashMap;
import java.util.Map;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.Preference;

public abstract class TwoStatePreference extends Preference {
	private static final Map<String, TwoStatePreference> byKey = new HashMap<>();
	private boolean defaultValue = false;
	private Boolean checked;
	private OnCheckedChangeListener checkedChangeListener;

	public TwoStatePreference(String key) {
		super(key);
		synchronized (byKey) {
			byKey.put(key, this);
		}
	}

	/** The latest two-state preference built with this key, or null. */
	public static TwoStatePreference find(String key) {
		synchronized (byKey) {
			return byKey.get(key);
		}
	}

	public boolean getDefaultValue() { return defaultValue; }
	public void setDefaultValue(boolean defaultValue) { this.defaultValue = defaultValue; }
	public OnCheckedChangeListener getCheckedChangeListener() { return checkedChangeListener; }
	public void setCheckedChangeListener(OnCheckedChangeListener listener) { checkedChangeListener = listener; }

	public boolean getChecked() {
		if (checked == null) return getPersistent() ? getBoolean(defaultValue) : defaultValue;
		return checked;
	}

	public void setChecked(boolean value) {
		checked = value;
		if (getPersistent()) commitBoolean(value);
	}

	@Override
	public void bindViews(PreferenceViewHolder holder) {
		super.bindViews(holder);
		if (holder.getWidget() instanceof android.widget.CompoundButton)
			((android.widget.CompoundButton) holder.getWidget()).setChecked(getChecked());
	}

	@Override
	protected void onClick(PreferenceViewHolder holder) {
		boolean value = !getChecked();
		if (checkedChangeListener == null || checkedChangeListener.onCheckedChanged(this, holder, value)) {
			setChecked(value);
		}
		bindViews(holder);
		// preferences that depend on this one change their enabled state
		if (holder.getBindingAdapter() != null) holder.getBindingAdapter().notifyDataSetChanged();
	}

	public interface OnCheckedChangeListener {
		/** @return false to keep the old value */
		boolean onCheckedChanged(TwoStatePreference preference, PreferenceViewHolder holder, boolean checked);
	}
}
