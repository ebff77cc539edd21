/*
 * Two-layer thumbnail cache. Per-size hash maps, guarded by a lock, hand out one shared
 * MediaInfoSized key per media and size. A SizedLruCache then maps those keys to decoded
 * thumbnails. Lookups and stores both go through obtainEntry first, so a key whose media metadata
 * changed is replaced and old thumbnails stop matching. createThumbnail can fall back to other
 * cached sizes, while remove and clear empty both layers.
 */
package app.media2;

import android.os.Trace;

import app.collection.Node;
import app.entry.callbacks.FragmentActionFunction;
import app.task.OwnerTrackingLock;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class MediaThumbnailCache implements MediaFilter {

	/**
	 * Indexed by ThumbnailSize ordinal. Slots stay null until obtainEntry first needs that size.
	 */
	public final HashMap<MediaKey, MediaInfoSized>[] mapsBySize;
	/**
	 * Guards every read and write of mapsBySize.
	 */
	public final OwnerTrackingLock lock;
	/**
	 * Holds the thumbnails themselves. It has its own lock, separate from the field above.
	 */
	public final SizedLruCache memoryCache;

	public MediaThumbnailCache(long max)
	{
		HashMap[] hashMaps = new HashMap[ThumbnailSize.COUNT];
		this.mapsBySize = hashMaps;
		this.lock = new OwnerTrackingLock(true);
		this.memoryCache = new SizedLruCache(max, new FragmentActionFunction(24));
	}

	/**
	 * Only n == 1 keys are interned and reused. Every other n gets a new MediaInfoSized on each
	 * call, so the same lookup later builds a key that is not shared.
	 */
	public final MediaInfoSized obtainEntry(MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, int n) {
		HashMap<MediaKey, MediaInfoSized>[] hashMaps = this.mapsBySize;
		if (n == 1) {
			MediaKey mediaKey = mediaInfo2.getKey();
			OwnerTrackingLock owningLock = this.lock;
			if (owningLock != null) {
				owningLock.lock();
			} else {
				boolean b = owningLock.tryLock(100, TimeUnit.MILLISECONDS);
				if (!b) {
					Trace.beginSection("acquire lock");
					try {
						owningLock.lock();
					} finally {
						Trace.endSection();
					}
				}
			}
			MediaInfoSized entry;
			try {
				// Creates the map for this size on first use, inside the lock.
				HashMap<MediaKey, MediaInfoSized> localHashMap = hashMaps[thumbnailSize.ordinal()];
				if (localHashMap == null) {
					localHashMap = new HashMap<>();
					hashMaps[thumbnailSize.ordinal()] = localHashMap;
				}
				entry = localHashMap.get(mediaKey);
				if (entry != null) {
					// Entry is stale when the media has changed since it was cached
					if (entry.dataSize != mediaInfo2.getDateTaken() || entry.lastModified != mediaInfo2.getDateModified()
							|| entry.orientation != mediaInfo2.getType() || entry.processingState != mediaInfo2.getLocation()) {
						entry = new MediaInfoSized(mediaInfo2, thumbnailSize, n);
						localHashMap.put(mediaKey, entry);
					}
				} else {
					entry = new MediaInfoSized(mediaInfo2, thumbnailSize, n);
					localHashMap.put(mediaKey, entry);
				}
			} finally {
				// Released in finally so an exception in the lookup does not leave the lock held.
				owningLock.unlock();
			}
			return entry;
		}
		return new MediaInfoSized(mediaInfo2, thumbnailSize, n);
	}

	public final void clear() {
		try {
			HashMap<MediaKey, MediaInfoSized>[] hashMaps = this.mapsBySize;
			// The memory cache is cleared before this object's lock is taken.
			memoryCache.clear();
			OwnerTrackingLock owningLock = this.lock;
			if (owningLock != null) {
				owningLock.lock();
			} else {
				boolean b4 = owningLock.tryLock(100, TimeUnit.MILLISECONDS);
				if (!b4) {
					Trace.beginSection("acquire lock");
					try {
						owningLock.lock();
					} finally {
						Trace.endSection();
					}
				}
			}
			try {
				// The maps are emptied but kept in their slots for reuse.
				for (HashMap<MediaKey, MediaInfoSized> hashMap : hashMaps) {
					if (hashMap != null) {
						hashMap.clear();
					}
				}
			} finally {
				owningLock.unlock();
			}
		} catch (Throwable th) {
			throw sneakyRethrow(th);
		}
	}

	/**
	 * Finds the shared key for the media and size, then, under the memory cache's own lock, moves
	 * its node to the head of the LRU order. Returns true if the thumbnail is cached and false
	 * otherwise; nothing is removed.
	 */
	public static boolean evict(MediaThumbnailCache cache, MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize) {
		MediaInfoSized mediaInfoSized = cache.obtainEntry(mediaInfo2, thumbnailSize, 1);
		SizedLruCache sized = cache.memoryCache;
		OwnerTrackingLock owningLock = sized.lock;
		if (owningLock != null) {
			owningLock.lock();
		} else {
			boolean b = owningLock.tryLock(100, TimeUnit.MILLISECONDS);
			if (!b) {
				Trace.beginSection("acquire lock");
				try {
					owningLock.lock();
				} finally {
					Trace.endSection();
				}
			}
		}
		try {
			Node node = (Node) sized.map.get(mediaInfoSized);
			if (node != null) {
				sized.moveToHead(node);
				return true;
			}
			return false;
		} finally {
			owningLock.unlock();
		}
	}

	@Override
	public final ThumbnailSource2 createThumbnail(MediaInfo2 mediaInfo, ThumbnailSize size, long flags) {
		long opts;
		// Flag bit 2 becomes option 1 for every memory-cache read below; bit 1 enables fallback to
		// other sizes.
		if ((flags & 2) == 0) {
			opts = 0;
		} else {
			opts = 1;
		}
		MediaInfoSized result = obtainEntry(mediaInfo, size, 1);
		ThumbnailSource2 source = (ThumbnailSource2) memoryCache.get(result, opts);
		if (source != null) {
			return source;
		}
		// EMBEDDED requests never fall back.
		if (size != ThumbnailSize.EMBEDDED && (flags & 1) != 0) {
			kotlin.enums.EnumEntries entries = ThumbnailSize.ENTRIES;
			// Try smaller sizes first, then larger ones
			for (int j = size.ordinal() - 1; -1 < j; j--) {
				source = (ThumbnailSource2) memoryCache.get(obtainEntry(mediaInfo, (ThumbnailSize) entries.get(j), 1), opts);
				if (source != null) {
					return source;
				}
			}
			// Larger sizes go up to ordinal 4 when the request is above LARGE_GRID_CELL_OUTER, and
			// otherwise only up to ordinal 2.
			if (size.compareTo(ThumbnailSize.LARGE_GRID_CELL_OUTER) > 0) {
				for (int j = size.ordinal() + 1; j < 5; j++) {
					source = (ThumbnailSource2) memoryCache.get(obtainEntry(mediaInfo, (ThumbnailSize) entries.get(j), 1), opts);
					if (source != null) {
						return source;
					}
				}
			} else {
				int j = size.ordinal() + 1;
				// Example: a request at ordinal 1 that is not above LARGE_GRID_CELL_OUTER tries 1,
				// then 0, then 2. At ordinal 2 or higher, no larger size is tried in this branch.
				if (j <= 2) {
					while (true) {
						source = (ThumbnailSource2) memoryCache.get(obtainEntry(mediaInfo, (ThumbnailSize) entries.get(j), 1), opts);
						if (source != null) {
							return source;
						}
						if (j == 2) {
							return null;
						}
						j++;
					}
				}
			}
		}
		return null;
	}

	public final void remove(MediaKey mediaKey) {
		// Drops the thumbnails first, then the interned keys for every size.
		memoryCache.removeByMediaKey(mediaKey);
		OwnerTrackingLock owningLock = lock;
		if (owningLock != null) {
			owningLock.lock();
		} else {
			boolean b = owningLock.tryLock(100, TimeUnit.MILLISECONDS);
			if (!b) {
				Trace.beginSection("acquire lock");
				try {
					owningLock.lock();
				} finally {
					Trace.endSection();
				}
			}
		}
		try {
			for (HashMap<MediaKey, MediaInfoSized> map : mapsBySize) {
				if (map != null) {
					MediaInfoSized removed = map.remove(mediaKey);
				}
			}
		} finally {
			owningLock.unlock();
		}
	}

	@Override
	public final boolean matches(MediaInfo2 mediaInfo, ThumbnailSource2 thumbnail) {
		if (!app.protobuf.Preconditions.a(mediaInfo.getKey(), thumbnail.getMediaKey())) {
			return false;
		}
		MediaInfoSized key = obtainEntry(mediaInfo, thumbnail.getSource(), thumbnail.getFrameCount());
		return memoryCache.put(key, thumbnail);
	}

	/** Stores a decoded preview of the media in the memory cache, as matches does. */
	public final boolean put(MediaInfo2 media, ThumbnailSource2 thumbnail) {
		return matches(media, thumbnail);
	}

	/**
	 * T is inferred unchecked, so any Throwable, checked ones included, propagates unchanged. The
	 * return type only lets callers write "throw".
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
