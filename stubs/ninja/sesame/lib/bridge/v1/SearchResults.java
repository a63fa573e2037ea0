// Stand-in for the Sesame bridge library (ninja.sesame.lib.bridge), which no package registry
// serves: the results of one search; suggestions are added later, before SuggestOnComplete fires.
package ninja.sesame.lib.bridge.v1;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {
	public int iter;
	public String queryTerm;
	public final List<SesameShortcut> appResults = new ArrayList<>();
	public final List<SesameShortcut> shortcutResults = new ArrayList<>();
	public final List<SesameShortcut> quickSearchResults = new ArrayList<>();
	public final List<SesameShortcut> suggestions = new ArrayList<>();
}
