package app.collection;

/**
 * Doubly linked node holding a value and its extra data.
 */
public final class Node {

    /**
     * Every field is volatile, so each single read or write is seen across threads, but updates
     * that touch several fields are not atomic.
     */
    public volatile Object value;
    public volatile Object payload;
    public volatile long stamp;

    public volatile Node next;
    public volatile Node prev;
}
