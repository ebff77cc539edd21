/*
 * Single-key set view of an ImmutableMap: membership asks the map, iteration and array copying
 * come from a SingletonImmutableList, and size is fixed at one.
 */
package app.util;

import java.util.Iterator;

public final class ImmutableMapKeySet extends ImmutableSet {
  public final transient ImmutableMap map;
  public final transient SingletonImmutableList list;

  public ImmutableMapKeySet(ImmutableMap map, SingletonImmutableList list) {
    this.map = map;
    this.list = list;
  }

  @Override
  public final int copyIntoArray(Object[] dest) {
    return list.copyIntoArray(dest);
  }

  @Override
  public final boolean contains(Object value) {
    // A key mapped to null counts as absent.
    return this.map.get(value) != null;
  }

  @Override
  public final Iterator iterator() {
    return list.listIterator(0);
  }

  @Override
  public final int size() {
    return 1;
  }
}
