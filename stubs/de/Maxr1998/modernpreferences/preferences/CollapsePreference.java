// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: stands for the items added through it, which stay hidden until
// it is clicked; its summary lists their titles.
package de.Maxr1998.modernpreferences.preferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.Preference;
import de.Maxr1998.modernpreferences.PreferenceScreen;

public class CollapsePreference extends Preference {
	private PreferenceScreen.Builder screen;
	private final List<Preference> items = new ArrayList<>();

	public CollapsePreference(PreferenceScreen.Builder screen, String key) {
		super(key);
		this.screen = screen;
	}

	/** Adds the item to the screen, hidden until this preference is clicked. */
	public void addPreferenceItem(Preference p) {
		screen.addPreferenceItem(p);
		items.add(p);
		p.setVisible(false);
	}

	/** Drops the builder once every item is added. */
	public void clearContext() {
		screen = null;
	}

	/** Collapses the items again. */
	public void reset() {
		setVisible(true);
		for (Preference p : items) p.setVisible(false);
	}

	@Override
	public void bindViews(PreferenceViewHolder holder) {
		if (getSummaryRes() == -1) setSummary(titles(holder.itemView.getContext()));
		super.bindViews(holder);
	}

	private String titles(Context context) {
		StringBuilder sb = new StringBuilder();
		for (Preference p : items) {
			if (!p.getIncludeInCollapseSummary()) continue;
			CharSequence title = p.getTitleRes() != -1 ? context.getString(p.getTitleRes()) : p.getTitle();
			if (title == null || title.length() == 0) continue;
			if (sb.length() > 0) sb.append(", ");
			sb.append(title);
		}
		return sb.toString();
	}

	@Override
	protected void onClick(PreferenceViewHolder holder) {
		setVisible(false);
		for (Preference p : items) p.setVisible(true);
		if (holder.getBindingAdapter() != null) holder.getBindingAdapter().notifyDataSetChanged();
	}
}
