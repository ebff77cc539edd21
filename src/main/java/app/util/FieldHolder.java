/*
 * Mutable container of seven public untyped slots, read and written directly.
 */
package app.util;

public final class FieldHolder {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    public Object seventh;
}
