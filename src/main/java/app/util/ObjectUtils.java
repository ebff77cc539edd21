package app.util;

public abstract class ObjectUtils {

  /** Determines whether two possibly-null objects are equal. */
  public static boolean equal(Object a, Object b) {
    // Two nulls are equal; a null a with a non-null b is not.
    return (a == b) || (a != null && a.equals(b));
  }
}
