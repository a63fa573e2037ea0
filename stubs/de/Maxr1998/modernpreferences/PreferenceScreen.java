// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: a list of preferences, itself a preference that opens as a
// nested screen. Built with PreferenceScreen.Builder; each screen reads and writes the app's
// default SharedPreferences file.
package de.Maxr1998.modernpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PreferenceScreen extends Preference {
	final SharedPreferences prefs;
	private final List<Preference> preferences;
	private final boolean collapseIcon;
	private final boolean centerIcon;
	private RecyclerView.Adapter<?> adapter;
	private int scrollPosition;
	private int scrollOffset;

	private PreferenceScreen(Builder builder) {
		super(builder.getKey());
		setTitle(builder.getTitle());
		setTitleRes(builder.getTitleRes());
		setSummary(builder.getSummary());
		setSummaryRes(builder.getSummaryRes());
		setIconRes(builder.getIconRes());
		setBadgeRes(builder.getBadgeRes());
		setVisible(builder.getVisible());
		prefs = builder.context == null ? null
			: builder.context.getSharedPreferences(builder.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		preferences = builder.preferences;
		collapseIcon = builder.collapseIcon;
		centerIcon = builder.centerIcon;
		for (int i = 0; i < preferences.size(); i++) preferences.get(i).attachToScreen(this, i);
	}

	public Preference get(int index) { return preferences.get(index); }
	public int size() { return preferences.size(); }
	public boolean getCollapseIcon() { return collapseIcon; }
	public boolean getCenterIcon() { return centerIcon; }
	public RecyclerView.Adapter<?> getAdapter() { return adapter; }
	public void setAdapter(RecyclerView.Adapter<?> adapter) { this.adapter = adapter; }
	public int getScrollPosition() { return scrollPosition; }
	public void setScrollPosition(int position) { scrollPosition = position; }
	public int getScrollOffset() { return scrollOffset; }
	public void setScrollOffset(int offset) { scrollOffset = offset; }

	void requestRebind(int position) {
		if (adapter != null) adapter.notifyItemChanged(position);
	}

	/** Requests a rebind of every item, e.g. after a collapsed group expanded. */
	public void requestRebindAll() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public static final class Builder extends Preference {
		Context context;
		private boolean collapseIcon = false;
		private boolean centerIcon = true;
		private final List<Preference> preferences = new ArrayList<>();
		private final Map<String, Preference> keyMap = new HashMap<>();

		public Builder(Context context) {
			super("");
			this.context = context;
		}

		public Builder(Builder parent, String key) {
			super(key);
			this.context = parent.context;
		}

		public Context getContext() { return context; }
		public boolean getCollapseIcon() { return collapseIcon; }
		public void setCollapseIcon(boolean collapseIcon) { this.collapseIcon = collapseIcon; }
		public boolean getCenterIcon() { return centerIcon; }
		public void setCenterIcon(boolean centerIcon) { this.centerIcon = centerIcon; }

		public void addPreferenceItem(Preference p) {
			if (p.getKey().isEmpty() && !(p instanceof PreferenceScreen))
				throw new UnsupportedOperationException("Preference key may not be empty!");
			if (!(p instanceof PreferenceScreen) && keyMap.put(p.getKey(), p) != null)
				throw new UnsupportedOperationException("A preference with this key is already in the screen!");
			preferences.add(p);
		}

		public PreferenceScreen build() {
			return new PreferenceScreen(this);
		}
	}
}
