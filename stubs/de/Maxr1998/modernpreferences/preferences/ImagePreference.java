// Stand-in for ModernAndroidPreferences (de.Maxr1998.android:modernpreferences, pre-2.0), which
// Maven Central does not serve: a preference that shows an image, up to a given height.
package de.Maxr1998.modernpreferences.preferences;

import android.widget.ImageView;

import app.core.PreferenceAdapter.PreferenceViewHolder;
import de.Maxr1998.modernpreferences.Preference;
import dralalio.launcher.R;

public class ImagePreference extends Preference {
	public static final int RESOURCE_CONST = -4;
	private int imageRes = -1;
	private Integer maxImageHeight;

	public ImagePreference(String key) {
		super(key);
	}

	public int getImageRes() { return imageRes; }
	public void setImageRes(int imageRes) { this.imageRes = imageRes; }
	public Integer getMaxImageHeight() { return maxImageHeight; }
	public void setMaxImageHeight(Integer maxImageHeight) { this.maxImageHeight = maxImageHeight; }

	@Override
	public int getWidgetLayoutResource() {
		return RESOURCE_CONST;
	}

	@Override
	public void bindViews(PreferenceViewHolder holder) {
		super.bindViews(holder);
		ImageView image = holder.itemView.findViewById(R.id.map_image);
		if (imageRes != -1) image.setImageResource(imageRes);
		else image.setImageDrawable(null);
		image.setMaxHeight(maxImageHeight != null ? maxImageHeight : Integer.MAX_VALUE);
	}
}
