/*
 * Holds the filter tokens of one search, the comparator and result list those tokens sort into,
 * and lookup tables from keys to pooled sets of media. filterMedia checks an item against the
 * tokens and reports whether all of them accepted it. The static helpers walk a filter tree,
 * descending only into AnyOfFilter children. close hands the pooled sets and maps in the sparse
 * arrays, scene maps and scene index back to ObjectPools and empties those tables.
 */
package app.gallery.filter;

import app.protobuf.ObjectPools;
import app.collection.MediaList;
import app.collection.PlainList;
import app.collection.PooledEntry;
import app.entry.callbacks.FragmentActionFunction;
import app.media2.MediaComparator;
import app.media2.SortKey;
import app.media2.MediaInfo2;
import app.media2.Type;
import app.media2.SortOrder;
import androidx.collection.MutableIntSet;
import app.task.CancellableTask;
import app.task.CancellationSource;
import app.task.CancellationToken;

import android.util.SparseArray;

import java.io.Closeable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class SearchIndex implements Closeable {
    public final List searchTokens;
    public MediaComparator sortOrder;
    public int pendingCount;
    public MediaList searchResult;
    public volatile int generation;
    public final HashSet[] typeIndex;

    public final CancellationSource resultCache;
    public final CancellableTask keyIndex;

    public final SparseArray mediaSets;
    public final HashMap[] sceneMaps;
    public final HashMap sceneIndex;
    public final SparseArray dateIndex;
    public final SparseArray yearIndex;
    public final SparseArray sizeIndex;
    public final SparseArray orientationIndex;

    public SearchIndex(List searchTokens, SortKey sortKey, SortOrder sortDirection) {
        this.searchTokens = searchTokens;
        SortOrder direction;
        // Only the first two SortOrder ordinals are mapped; any other ordinal throws
        // NoWhenBranchMatchedException.
        switch (sortDirection.ordinal()) {

            case 0:
                direction = SortOrder.ASCENDING;
                break;

            case 1:
                direction = SortOrder.DESCENDING;
                break;

            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        sortOrder = new MediaComparator(sortKey, direction);
        resultCache = new CancellationSource();
        keyIndex = new CancellableTask(kotlin.Unit.class, CancellationToken.EMPTY);
        // The result list sorts with the comparator built above, so it follows the given key and
        // direction.
        searchResult = new MediaList(sortOrder);
        mediaSets = new SparseArray();
        // The three scene map slots start empty, and close skips any slot that is still null.
        sceneMaps = new HashMap[3];
        sceneIndex = new HashMap();
        dateIndex = new SparseArray();
        yearIndex = new SparseArray();
        typeIndex = new HashSet[Type.ENTRIES.size()];
        sizeIndex = new SparseArray();
        orientationIndex = new SparseArray();
    }

    /**
     * Gathers set ids from a filter tree. A MediaSetIdFilter contributes its id, an AnyOfFilter
     * recurses into its children, and other filters add nothing. Duplicate ids collapse in the int
     * set.
     */
    public static void collectIds(MediaFilter filter, MutableIntSet ids) {
        if (filter instanceof MediaSetIdFilter) {
            ids.add(((MediaSetIdFilter) filter).setId);
            return;
        }
        if (filter instanceof AnyOfFilter) {
            MediaFilter[] filters = ((AnyOfFilter) filter).filters;
            for (MediaFilter child : filters) {
                collectIds(child, ids);
            }
        }
    }

    /**
     * Uses the same walk as collectIds, collecting the scene of each SceneFilter reached through
     * AnyOfFilter nesting.
     */
    public static void collectScenes(MediaFilter filter, HashSet scenes) {
        if (filter instanceof SceneFilter) {
            scenes.add(((SceneFilter) filter).scene);
            return;
        }
        if (filter instanceof AnyOfFilter) {
            MediaFilter[] filters = ((AnyOfFilter) filter).filters;
            for (MediaFilter child : filters) {
                collectScenes(child, scenes);
            }
        }
    }

    // Depth-first search for the first filter, itself or nested, that matches the predicate
    public static MediaFilter findFirst(MediaFilter filter, kotlin.jvm.functions.Function1 predicate) {
        // The node itself is tested before its children, so an AnyOfFilter that matches is
        // returned without looking inside it.
        if ((Boolean) predicate.invoke(filter)) {
            return filter;
        }
        if (filter instanceof AnyOfFilter) {
            MediaFilter[] filters = ((AnyOfFilter) filter).filters;
            for (MediaFilter child : filters) {
                MediaFilter found = findFirst(child, predicate);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // True only if the filter and all of its nested filters match the predicate
    public static boolean allMatch(MediaFilter filter, kotlin.jvm.functions.Function1 predicate) {
        // Children are visited only once the parent matches, so an AnyOfFilter with no children
        // passes as soon as it does.
        if ((Boolean) predicate.invoke(filter)) {
            if (filter instanceof AnyOfFilter) {
                MediaFilter[] filters = ((AnyOfFilter) filter).filters;
                for (MediaFilter child : filters) {
                    if (!allMatch(child, predicate)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void close() {
        // Each table's values go back to the pool before the table is cleared, so no entry keeps a
        // reference to a released set.
        SparseArray sparsearray = mediaSets;
        int i2 = sparsearray.size();
        HashSet hashset;
        for (int i = 0; i < i2; i++) {
            hashset = (HashSet) sparsearray.valueAt(i);
            ObjectPools.releaseSet(hashset);
        }
        sparsearray.clear();

        HashMap[] maps = sceneMaps;
        int length = maps.length;
        for (int i = 0; i < length; i++) {
            HashMap map = maps[i];
            if (map != null) {
                // Inner sets are released before their map, and the slot is then nulled so a
                // second close skips it.
                for (Object next : map.values()) {
                    ObjectPools.releaseSet((HashSet) next);
                }
                maps[i] = null;
                ObjectPools.releaseMap(map);
            }
        }

        HashMap index = sceneIndex;
        for (Object next : index.values()) {
            PooledEntry pooledentry = (PooledEntry) next;
            ObjectPools.releaseSet((HashSet) pooledentry.getValue());
            // Each entry's set is released and the entry refreshed before the map is cleared.
            pooledentry.refresh();
        }
        index.clear();

        sparsearray = dateIndex;
        i2 = sparsearray.size();
        for (int i = 0; i < i2; i++) {
            hashset = (HashSet) sparsearray.valueAt(i);
            ObjectPools.releaseSet(hashset);
        }
        sparsearray.clear();

        sparsearray = yearIndex;
        i2 = sparsearray.size();
        for (int i = 0; i < i2; i++) {
            hashset = (HashSet) sparsearray.valueAt(i);
            ObjectPools.releaseSet(hashset);
        }
        sparsearray.clear();

        sparsearray = sizeIndex;
        i2 = sparsearray.size();
        for (int i = 0; i < i2; i++) {
            hashset = (HashSet) sparsearray.valueAt(i);
            ObjectPools.releaseSet(hashset);
        }
        sparsearray.clear();

        sparsearray = orientationIndex;
        i2 = sparsearray.size();
        for (int i = 0; i < i2; i++) {
            hashset = (HashSet) sparsearray.valueAt(i);
            ObjectPools.releaseSet(hashset);
        }
        sparsearray.clear();
    }

    public final boolean anyMatch() {
        for (MediaFilter filter : (List<MediaFilter>) searchTokens) {
            // A fresh predicate object is built for each token. The loop stops at the first token
            // with a matching filter, and an empty token list gives false.
            if (findFirst(filter, new FragmentActionFunction(11)) != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean filterMedia(MediaInfo2 mediainfo2, PlainList plainlist) {
        List tokens = searchTokens;
        // Tokens run from last to first and checking stops at the first rejection, so an empty
        // list accepts everything. Accepting filters may append keys to plainlist as the loop
        // goes.
        for (int i = tokens.size() - 1; -1 < i; i--) {
            if (!((MediaFilter) tokens.get(i)).accept(mediainfo2, plainlist)) return false ;
        }
        return true;
    }
}
