package app.gallery.filter;

/**
 * Gives an item its rank; SortComparator's default kind orders items by descending rank.
 */
public interface Ranker {
    int rank(Object item);
}
