// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: a shortcut as the Sesame app reports it, parcelled between the two apps.
package ninja.sesame.lib.bridge.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SesameShortcut implements Parcelable {
	public String id;
	/** "appComponent", "deepLink", "tempDeepLink", "contact", "suggestion" or "quickSearch". */
	public String type;
	public String packageName;
	/** Flattened ComponentName, or null. */
	public String componentName;
	public String plainLabel;
	public String iconUri;
	public List<ShortcutAction> actions = new ArrayList<>();

	public SesameShortcut() {
	}

	protected SesameShortcut(Parcel in) {
		id = in.readString();
		type = in.readString();
		packageName = in.readString();
		componentName = in.readString();
		plainLabel = in.readString();
		iconUri = in.readString();
		in.readTypedList(actions, ShortcutAction.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(packageName);
		dest.writeString(componentName);
		dest.writeString(plainLabel);
		dest.writeString(iconUri);
		dest.writeTypedList(actions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SesameShortcut> CREATOR = new Creator<SesameShortcut>() {
		@Override
		public SesameShortcut createFromParcel(Parcel in) {
			return new SesameShortcut(in);
		}

		@Override
		public SesameShortcut[] newArray(int size) {
			return new SesameShortcut[size];
		}
	};
}
