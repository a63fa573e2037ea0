// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: one action of a Sesame shortcut (open, sms, email, call ...).
package ninja.sesame.lib.bridge.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutAction implements Parcelable {
	public String category;

	public ShortcutAction() {
	}

	protected ShortcutAction(Parcel in) {
		category = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(category);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ShortcutAction> CREATOR = new Creator<ShortcutAction>() {
		@Override
		public ShortcutAction createFromParcel(Parcel in) {
			return new ShortcutAction(in);
		}

		@Override
		public ShortcutAction[] newArray(int size) {
			return new ShortcutAction[size];
		}
	};
}
