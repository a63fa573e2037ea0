// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: told when the bridge service connects or goes away.
package ninja.sesame.lib.bridge.v1;

public interface SesameInitOnComplete {
	void onConnect();

	void onDisconnect();
}
