// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: told whether turning the integration on or off succeeded.
package ninja.sesame.lib.bridge.v1;

public interface IntegrationOnComplete {
	void onComplete(boolean success);
}
