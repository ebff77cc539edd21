/*
 * Stores values keyed by MediaKey in a HashMap and keeps the same values in a PriorityQueue
 * ordered by a KeyedComparator. That comparator is built from the given comparator and this map.
 * put, removeByKey, both remove overloads and clear update map and queue together, so the queue
 * holds the map's values as long as changes go through them. The other mutating Map methods throw
 * UnsupportedOperationException. The key, value and entry views and the iterator come straight
 * from the HashMap, so removing through them changes only the map, not the queue.
 */
package app.media2;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class PrioritizedMediaMap<V> implements Map, Iterable<V>, KMappedMarker {

	/**
	 * Maps a value to its MediaKey.
	 */
	public final kotlin.jvm.functions.Function1<? super V, ? extends MediaKey> callback;

	/**
	 * The queue allows duplicates, so an equal value stored under two keys takes two slots, and
	 * each queue removal takes out one equal element.
	 */
	public final PriorityQueue<V> queue;

	public final HashMap<MediaKey, V> map;

	/** The same map, under the name most readers use. */
	public final HashMap<MediaKey, V> mediaMap;

	/**
	 * The class argument is not stored; the comparator is wrapped in a KeyedComparator that also
	 * receives this map.
	 */
	public PrioritizedMediaMap(Class<V> cls, Comparator<? super V> comparator, kotlin.jvm.functions.Function1<? super V, ? extends MediaKey> callback) {
		app.protobuf.Preconditions.g(comparator, "comparator");
		this.callback = callback;
		this.queue = new PriorityQueue<>(new KeyedComparator(comparator, this));
		this.map = new HashMap<>();
		this.mediaMap = this.map;
	}

	@Override
	public final Object compute(Object obj, BiFunction biFunction) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final Object computeIfAbsent(Object obj, Function function) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final Object computeIfPresent(Object obj, BiFunction biFunction) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final boolean containsKey(Object obj) {
		// Any non-MediaKey, including null, gets false without reaching the HashMap.
		if (!(obj instanceof MediaKey)) {
			return false;
		}
		MediaKey mediaKey = (MediaKey) obj;
		app.protobuf.Preconditions.g(mediaKey, "key");
		return this.map.containsKey(mediaKey);
	}

	@Override
	public final boolean containsValue(Object obj) {
		return this.map.containsValue(obj);
	}

	@Override
	public final Set entrySet() {
		Set entrySet = this.map.entrySet();
		app.protobuf.Preconditions.f(entrySet, "<get-entries>(...)");
		return entrySet;
	}

	@Override
	public final V get(Object obj) {
		if (!(obj instanceof MediaKey)) {
			return null;
		}
		MediaKey mediaKey = (MediaKey) obj;
		app.protobuf.Preconditions.g(mediaKey, "key");
		return this.map.get(mediaKey);
	}

	@Override
	public final boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public final Iterator<V> iterator() {
		return this.map.values().iterator();
	}

	@Override
	public final Set keySet() {
		Set keySet = this.map.keySet();
		app.protobuf.Preconditions.f(keySet, "<get-keys>(...)");
		return keySet;
	}

	@Override
	public final Object merge(Object obj, Object obj2, BiFunction biFunction) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final void putAll(Map map) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final Object putIfAbsent(Object obj, Object obj2) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	/**
	 * This removes the entry from the map and its value from the queue.
	 */
	@Override
	public final boolean remove(Object obj, Object obj2) {
		if (!(obj instanceof MediaKey)) {
			return false;
		}
		MediaKey mediaKey = (MediaKey) obj;
		app.protobuf.Preconditions.g(mediaKey, "mediaKey");
		// The stored instance is fetched before removal so the queue loses the object the map
		// held; this happens only when the key mapped to a value equal to obj2.
		V stored = this.map.get(mediaKey);
		boolean removed = this.map.remove(mediaKey, obj2);
		if (removed) {
			this.queue.remove(stored);
		}
		return removed;
	}

	@Override
	public final Object replace(Object obj, Object obj2) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final boolean replace(Object obj, Object obj2, Object obj3) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final void replaceAll(BiFunction biFunction) {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	@Override
	public final int size() {
		return this.map.size();
	}

	@Override
	public final Collection values() {
		Collection values = this.map.values();
		app.protobuf.Preconditions.f(values, "<get-values>(...)");
		return values;
	}

	/**
	 * Returns the value previously under mediaKey, or null. Example: put(k, a) then put(k, b) with
	 * b not equal to a removes a from the queue, adds b and returns a. Putting a value equal to a
	 * instead keeps the old instance in both map and queue and returns it.
	 */
	public final Object replaceEntry(MediaKey mediaKey, Object obj) {
		app.protobuf.Preconditions.g(mediaKey, "mediaKey");
		PriorityQueue priorityQueue = this.queue;
		HashMap map = this.map;
		Object previous = map.remove(mediaKey);
		if (previous != null) {
			// an equal value keeps its place in the queue
			if (previous.equals(obj)) {
				map.put(mediaKey, previous);
				return previous;
			}
			priorityQueue.remove(previous);
		} else {
			previous = null;
		}
		// A new key or a changed value enters the queue once, keeping one queue slot per map
		// entry.
		priorityQueue.add(obj);
		map.put(mediaKey, obj);
		return previous;
	}

	@Override
	public final void clear() {
		HashMap map = this.map;
		// Skipping an empty map leaves the queue untouched; the queue is empty whenever the map is.
		if (map.isEmpty()) {
			return;
		}
		map.clear();
		this.queue.clear();
	}

	@Override
	public final Object put(Object obj, Object obj2) {
		// A key that is not a MediaKey fails the cast with ClassCastException; null passes the
		// cast and goes on to replaceEntry.
		return replaceEntry((MediaKey) obj, obj2);
	}

	@Override
	public final Object remove(Object obj) {
		if (!(obj instanceof MediaKey)) {
			return null;
		}
		return removeByKey((MediaKey) obj);
	}

	/**
	 * Like remove(key, value), this also removes the removed value from the priority queue.
	 */
	public final Object removeByKey(MediaKey mediaKey) {
		app.protobuf.Preconditions.g(mediaKey, "mediaKey");
		// When the key is absent, map.remove returns null and the queue is left alone.
		V removed = this.map.remove(mediaKey);
		if (removed != null) {
			this.queue.remove(removed);
		}
		return removed;
	}
}
