// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: passes an integration request on to the Sesame app and closes; without Sesame it just closes.
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class IntegrationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		try {
			startActivityForResult(new Intent(getIntent()).setComponent(null).setPackage("ninja.sesame.app.edge"), 1);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
