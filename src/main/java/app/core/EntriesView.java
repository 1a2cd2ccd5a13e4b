/*
 * Presents the multimap's key-value pairs as a set. iterator flattens the store, which maps each
 * key to a collection of values, into one immutable entry per value. size reports the multimap's
 * running count instead of walking the store.
 */
package app.core;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Every key-value pair of the multimap, a key once for each of its values. */
public final class EntriesView extends AbstractSet<Map.Entry<Object, Object>> {
  public final ListBackedMultimap multimap;
  public final Map<Object, Object> store;

  public EntriesView(ListBackedMultimap multimap, Map<Object, Object> store) {
    this.multimap = multimap;
    this.store = store;
  }

  @Override
  public Iterator<Map.Entry<Object, Object>> iterator() {
    // Every pair is copied into a fresh list first, so the iterator walks a snapshot: later
    // changes to the store don't show in it, and removing through it never reaches the store.
    List<Map.Entry<Object, Object>> entries = new ArrayList<>(multimap.size);
    for (Map.Entry<Object, Object> entry : store.entrySet()) {
      for (Object value : (Collection<?>) entry.getValue()) {
        entries.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
      }
    }
    return entries.iterator();
  }

  @Override
  public int size() {
    return multimap.size;
  }
}
