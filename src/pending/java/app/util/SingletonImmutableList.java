/*
 * One-element list view over an array, with the element stored at elements[offset].
 */
package app.util;

import java.util.Objects;

public final class SingletonImmutableList extends ImmutableList {
  public final transient Object[] elements;
  public final transient int length;
  public final transient int offset;

  public SingletonImmutableList(int i, Object[] value) {
      this.elements = value;
      this.offset = i;
      this.length = 1;
  }

  @Override
  public final Object get(int index) {
    Objects.checkIndex(index, this.length);
    // checkIndex admits only index 0, so the read is elements[offset], e.g. offset 4 reads
    // elements[4]; a null slot throws NullPointerException.
    return Objects.requireNonNull(this.elements[index + index + this.offset]);
  }

  @Override
  public final int size() {
    return this.length;
  }
}
