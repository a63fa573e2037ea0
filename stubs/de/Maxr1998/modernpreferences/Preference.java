// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: one item of a settings list. Values live in the
// SharedPreferences of the screen it is attached to; the list itself is app.core.PreferenceAdapter.
package de.Maxr1998.modernpreferences;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference;

public class Preference {
	private final String key;
	private CharSequence title = "";
	private int titleRes = -1;
	private CharSequence summary;
	private int summaryRes = -1;
	private int summaryDisabledRes = -1;
	private int iconRes = -1;
	private int badgeRes = -1;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean persistent = true;
	private boolean includeInCollapseSummary = true;
	private String dependency;
	private OnClickListener clickListener;
	PreferenceScreen attachedScreen;
	int screenPosition;

	public Preference(String key) {
		this.key = key;
	}

	public String getKey() { return key; }
	public CharSequence getTitle() { return title; }
	public void setTitle(CharSequence title) { this.title = title; }
	public int getTitleRes() { return titleRes; }
	public void setTitleRes(int titleRes) { this.titleRes = titleRes; }
	public CharSequence getSummary() { return summary; }
	public void setSummary(CharSequence summary) { this.summary = summary; summaryRes = -1; }
	public int getSummaryRes() { return summaryRes; }
	public void setSummaryRes(int summaryRes) { this.summaryRes = summaryRes; }
	public int getSummaryDisabledRes() { return summaryDisabledRes; }
	public void setSummaryDisabledRes(int res) { summaryDisabledRes = res; }
	public int getIconRes() { return iconRes; }
	public void setIconRes(int iconRes) { this.iconRes = iconRes; }
	public int getBadgeRes() { return badgeRes; }
	public void setBadgeRes(int badgeRes) { this.badgeRes = badgeRes; }
	public boolean getVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean getEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean getPersistent() { return persistent; }
	public void setPersistent(boolean persistent) { this.persistent = persistent; }
	public boolean getIncludeInCollapseSummary() { return includeInCollapseSummary; }
	public void setIncludeInCollapseSummary(boolean include) { includeInCollapseSummary = include; }
	public String getDependency() { return dependency; }
	public void setDependency(String dependency) { this.dependency = dependency; }
	public OnClickListener getClickListener() { return clickListener; }
	public void setClickListener(OnClickListener listener) { clickListener = listener; }

	/** The view type in the adapter: a widget layout (> 0) or one of the item kinds (< 0). */
	public int getWidgetLayoutResource() {
		return -1;
	}

	void attachToScreen(PreferenceScreen screen, int position) {
		attachedScreen = screen;
		screenPosition = position;
	}

	protected SharedPreferences getPrefs() {
		return attachedScreen == null ? null : attachedScreen.prefs;
	}

	/** Enabled, and the switch this one depends on (if any) is on. */
	protected boolean isEnabledNow() {
		TwoStatePreference parent = dependency == null ? null : TwoStatePreference.find(dependency);
		return enabled && (parent == null || parent.getChecked());
	}

	public void bindViews(PreferenceViewHolder holder) {
		holder.itemView.getLayoutParams().height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		holder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (iconRes != -1) holder.getIcon().setImageResource(iconRes);
		else holder.getIcon().setImageDrawable(null);
		boolean collapse = attachedScreen != null && attachedScreen.getCollapseIcon();
		holder.getIconFrame().setVisibility(iconRes != -1 || !collapse ? View.VISIBLE : View.GONE);
		if (titleRes != -1) holder.getTitle().setText(titleRes);
		else holder.getTitle().setText(title);
		boolean enabledNow = isEnabledNow();
		int sumRes = !enabledNow && summaryDisabledRes != -1 ? summaryDisabledRes : summaryRes;
		if (sumRes != -1) holder.getSummary().setText(sumRes);
		else holder.getSummary().setText(summary);
		holder.getSummary().setVisibility(sumRes != -1 || summary != null ? View.VISIBLE : View.GONE);
		if (holder.getBadge() != null) {
			if (badgeRes != -1) holder.getBadge().setText(badgeRes);
			holder.getBadge().setVisibility(badgeRes != -1 ? View.VISIBLE : View.GONE);
		}
		holder.setItemEnabled(enabledNow);
	}

	public void performClick(PreferenceViewHolder holder) {
		if (!isEnabledNow()) return;
		onClick(holder);
		if (clickListener != null && clickListener.onClick(this, holder)) bindViews(holder);
	}

	protected void onClick(PreferenceViewHolder holder) {
	}

	public void requestRebind() {
		if (attachedScreen != null) attachedScreen.requestRebind(screenPosition);
	}

	public void commitBoolean(boolean value) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) prefs.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(boolean defaultValue) {
		SharedPreferences prefs = getPrefs();
		return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
	}

	public void commitInt(int value) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) prefs.edit().putInt(key, value).apply();
	}

	public int getInt(int defaultValue) {
		SharedPreferences prefs = getPrefs();
		return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
	}

	public interface OnClickListener {
		/** @return true if the preference changed and its views need binding again */
		boolean onClick(Preference preference, PreferenceViewHolder holder);
	}
}
