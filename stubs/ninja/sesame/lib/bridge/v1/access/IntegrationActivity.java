// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: passes an integration request on to the Sesame app, hands its answer to the completion
// callback and closes; without Sesame the answer is a refusal.
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import app.core.IntegrationState;

public class IntegrationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;
		try {
			startActivityForResult(new Intent(getIntent()).setComponent(null).setPackage("ninja.sesame.app.edge"), 1);
		} catch (ActivityNotFoundException e) {
			onActivityResult(1, RESULT_CANCELED, null);
		}
	}

	/** Sesame's answer goes to the bridge's completion callback (IntegrationState) too. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		if (IntegrationState.callback != null) IntegrationState.callback.onComplete(resultCode == RESULT_OK);
		finish();
	}
}
