/*
 * Multimap that keeps each key's values in a collection inside a ListMultiStore, with size
 * counting values across all keys; the views in MultimapBase read this same store.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("SuspiciousMethodCalls")
public final class ListBackedMultimap extends MultimapBase implements Serializable {
  public final transient ListMultiStore store;
  public transient int size;

  public ListBackedMultimap() {
    super(0);
    this.store = new ListMultiStore();
  }

  public final void clear() {
    Iterator<?> input = store.values().iterator();
    while (input.hasNext()) {
      Collection<?> values = (Collection<?>) input.next();
      values.clear();
    }
    store.clear();
    size = 0;
  }

  public final boolean put(Object key, Object value) {
    Collection stored = (Collection) store.get(key);
    if (stored == null) {
      ArrayList<Object> values = new ArrayList<>(3);
      // A fresh ArrayList always accepts the add, so the AssertionError fires only on a spec
      // breach; ArrayLists also accept duplicates, so repeating a pair adds it again.
      if (!values.add(value)) {
        throw new AssertionError("New Collection violated the Collection spec");
      }
      size += 1;
      store.put(key, values);
      return true;
    } else {
      if (stored.add(value)) {
        size += 1;
        return true;
      }
      return false;
    }
  }
}
