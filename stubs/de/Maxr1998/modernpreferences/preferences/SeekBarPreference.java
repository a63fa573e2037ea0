// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: an int value between min and max, picked with a seek bar and
// stored under its key; the listener may refuse a value.
package de.Maxr1998.modernpreferences.preferences;

import android.widget.SeekBar;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.Preference;
import dralalio.launcher.R;
import kotlin.jvm.functions.Function1;

public class SeekBarPreference extends Preference {
	private int min = 0;
	private int max = 0;
	private int defaultValue = 0;
	private Function1<? super Integer, String> formatter;
	private OnSeekListener seekListener;

	public SeekBarPreference(String key) {
		super(key);
	}

	public int getMin() { return min; }
	public void setMin(int min) { this.min = min; }
	public int getMax() { return max; }
	public void setMax(int max) { this.max = max; }
	public int getDefault() { return defaultValue; }
	public void setDefault(Integer value) { if (value != null) defaultValue = value; }
	public Function1<? super Integer, String> getFormatter() { return formatter; }
	public void setFormatter(Function1<? super Integer, String> formatter) { this.formatter = formatter; }
	public OnSeekListener getSeekListener() { return seekListener; }
	public void setSeekListener(OnSeekListener listener) { seekListener = listener; }

	public int getValue() {
		return Math.max(min, Math.min(max, getInt(defaultValue)));
	}

	@Override
	public int getWidgetLayoutResource() {
		return R.layout.map_seekbar;
	}

	@Override
	public void bindViews(final PreferenceViewHolder holder) {
		super.bindViews(holder);
		if (formatter != null && getSummaryRes() == -1 && getSummary() == null)
			holder.getSummary().setText(formatter.invoke(getValue()));
		SeekBar bar = (SeekBar) holder.getWidget();
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(max - min);
		bar.setProgress(getValue() - min);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) seekTo(holder, progress + min);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/** Stores the value unless the listener refuses it. */
	public void seekTo(PreferenceViewHolder holder, int value) {
		if (seekListener == null || seekListener.onSeek(this, holder, value)) commitInt(value);
		if (holder != null) bindViews(holder);
	}

	public interface OnSeekListener {
		/** @return false to keep the old value */
		boolean onSeek(SeekBarPreference preference, PreferenceViewHolder holder, int value);
	}
}
