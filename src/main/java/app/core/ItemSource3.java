/*
 * Contract for a source that lists ItemSet items and fills insert arrays.
 */
package app.core;

import java.util.List;

public interface ItemSource3 {

  List<ItemSet.Item> getItems();

  void fillArray(int[] dimensionDiff, int prefetchCount,
      ItemSet.Insert[] inserts);
}
