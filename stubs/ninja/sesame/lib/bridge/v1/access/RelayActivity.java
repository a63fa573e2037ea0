// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: the component that relay intents name; the app handles those itself, so this only closes.
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.os.Bundle;

public class RelayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
