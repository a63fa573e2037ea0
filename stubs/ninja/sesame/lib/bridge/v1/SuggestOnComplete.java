// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: told when a search's suggestions have arrived.
package ninja.sesame.lib.bridge.v1;

public interface SuggestOnComplete {
	void onComplete(SearchResults results);
}
