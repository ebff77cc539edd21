/*
 * Serves thumbnails from two memory caches plus one disk cache per ThumbnailSize, indexed by the
 * size's ordinal. Lookups go through getCachedThumbnail, which picks the memory cache by whether
 * the size is large and can fall back to other sizes. Loads go through the size's disk cache and,
 * when flag 0x10 is set, a continuation on the decoding executor; every completed load is handed
 * to MediaResultHandler. Disk writes and removals run asynchronously on each disk cache's own
 * executor, while the memory caches change at once.
 */
package app.media2;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import app.collection.TaskUtils;
import app.entry.callbacks.FragmentActionFunction;
import kotlin.enums.EnumEntries;
import app.errors.NoMatchingBranchException;
import app.jobs.IndexedAction;
import app.jobs.IndexedContinuation;
import kotlin.Unit;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;

import java.util.concurrent.ExecutorService;

public final class ThumbnailLoader {
   public static final ThumbnailSize DEFAULT_SIZE = ThumbnailSize.LARGE_GRID_CELL_OUTER;
   public final ThumbnailManagerImpl thumbnailManager;
   public final SizedLruCache smallSizeCache;
   public final SizedLruCache fullSizeCache;
   public final ThumbnailDiskCache[] decoders;

   /** The default size, under the names the update handlers and processing tasks read. */
   public static final ThumbnailSize defaultType = DEFAULT_SIZE;
   public static final ThumbnailSize defaultSize = DEFAULT_SIZE;

   public ThumbnailLoader(ThumbnailManagerImpl thumbnailManager) {
      super();
      this.thumbnailManager = thumbnailManager;
      thumbnailManager.requireApplication();
      // The full-size memory cache gets twice the limit of the small-size one.
      this.fullSizeCache = new SizedLruCache(134217728L, new FragmentActionFunction(22));
      this.smallSizeCache = new SizedLruCache(67108864L, new FragmentActionFunction(23));
      int sizeCount = ThumbnailSize.COUNT;
      ThumbnailDiskCache[] decoders = new ThumbnailDiskCache[sizeCount];

      long capacity;
      for(int index = 0; index < sizeCount; ++index) {
         ThumbnailSize size = (ThumbnailSize)ThumbnailSize.ENTRIES.get(index);
         // There is one case per size ordinal; a size added past ordinal 5 reaches the default
         // branch and throws, so it needs a capacity here.
         switch (size.ordinal()) {
            case 0:
               capacity = 1073741824L;
               break;
            case 1:
            case 2:
            case 3:
               capacity = 4294967296L;
               break;
            case 4:
               // Ordinal 4 gets zero capacity, and cacheThumbnail skips disk writes for any cache
               // whose maxBytes is not positive.
               capacity = 0L;
               break;
            case 5:
               capacity = 1073741824L;
               break;
            default:
               throw new NoMatchingBranchException(0);
         }

         decoders[index] = new ThumbnailDiskCache(thumbnailManager.requireApplication(), size, capacity);
      }

      this.decoders = decoders;
   }

   public static void cacheThumbnail(ThumbnailLoader loader, MultiBitmapThumbnail thumbnail) {
      MediaInfoWithSize key = thumbnail.source;
      if (MediaInfoHelper.isLargeThumbnail(thumbnail.getSource())) {
         loader.fullSizeCache.put(key, thumbnail);
      } else {
         loader.smallSizeCache.put(key, thumbnail);
      }
      int ordinal = key.size.ordinal();
      ThumbnailDiskCache decoder = loader.decoders[ordinal];
      // A disk cache with no positive limit leaves the thumbnail in memory only; otherwise the
      // write is queued at HIGHEST priority on that cache's executor, so this method returns
      // before the thumbnail is stored.
      if (decoder.maxBytes <= 0L) {
         return;
      }
      ExecutorService executor = decoder.executor;
      TaskUtils.runAsync(Unit.class, executor, TaskPriority.HIGHEST, CancellationToken.NONE, new IndexedAction(11, decoder, thumbnail));
   }

   public final MultiBitmapThumbnail getCachedThumbnail(MediaInfoWithSize key, long flags) {
      long cacheFlags;
      // Of all the flag bits, only 0x20 is passed to the memory cache, as cache flag 1; the others
      // are handled in this method.
      if ((0x20L & flags) == 0L) {
         cacheFlags = 0L;
      } else {
         cacheFlags = 1L;
      }
      ThumbnailSize size = key.size;
      MultiBitmapThumbnail thumbnail;
      if (MediaInfoHelper.isLargeThumbnail(size)) {
         thumbnail = (MultiBitmapThumbnail) fullSizeCache.get(key, cacheFlags);
      } else {
         thumbnail = (MultiBitmapThumbnail) smallSizeCache.get(key, cacheFlags);
      }
      // Fallback needs flag 0x10 and never applies to EMBEDDED; the nested calls clear 0x10, so
      // each one tries only its exact size.
      if (thumbnail == null && (0x10L & flags) != 0L && size != ThumbnailSize.EMBEDDED) {
         // Fall back to cached thumbnails of smaller sizes first, then of larger ones
         EnumEntries entries = ThumbnailSize.ENTRIES;
         long fallbackFlags = flags & ~0x10L;
         // Smaller sizes are tried from the nearest down to ordinal 0; for example, a request at
         // ordinal 3 tries 2, then 1, then 0.
         int index = size.ordinal() - 1;
         ThumbnailManagerImpl manager;
         int variant;
         while (true) {
            manager = this.thumbnailManager;
            variant = key.sizeIndex;
            if (-1 >= index) {
               break;
            }
            MultiBitmapThumbnail fallback = getCachedThumbnail(new MediaInfoWithSize(key, (ThumbnailSize) entries.get(index), variant), fallbackFlags);
            if (fallback != null) {
               return fallback;
            }
            index--;
         }
         // Above LARGE_GRID_CELL_OUTER, larger sizes up to ordinal 4 are tried; otherwise only
         // sizes up to ordinal 2 are, so ordinal 0 tries 1 then 2, and a size at ordinal 2 or
         // higher in this branch tries none.
         if (size.compareTo(ThumbnailSize.LARGE_GRID_CELL_OUTER) > 0) {
            int ordinal = size.ordinal();
            // This upward search never reaches ordinal 5.
            while (++ordinal < 5) {
               MultiBitmapThumbnail fallback = getCachedThumbnail(new MediaInfoWithSize(key, (ThumbnailSize) entries.get(ordinal), variant), fallbackFlags);
               if (fallback != null) {
                  return fallback;
               }
            }
         } else {
            int nextIndex = size.ordinal() + 1;
            if (nextIndex <= 2) {
               while (true) {
                  MultiBitmapThumbnail fallback = getCachedThumbnail(new MediaInfoWithSize(key, (ThumbnailSize) entries.get(nextIndex), variant), fallbackFlags);
                  if (fallback != null) {
                     return fallback;
                  }
                  if (nextIndex == 2) {
                     return null;
                  }
                  nextIndex++;
               }
            }
         }
         return null;
      }
      return thumbnail;
   }

   public final Task loadThumbnailAsync(MediaInfoWithSize key, CancellationToken cancellationToken, long flags) {
      // Flag bit 1 wins over bit 2: flags 0x23 give decode flags 1 | 4 = 5 and HIGH priority,
      // while flags 2 alone give decode flags 2 and LOW priority.
      long decodeFlags = 1L;
      int lowPriority = 0;
      int highPriority;
      if ((flags & 1L) != 0L) {
         highPriority = 1;
      } else {
         highPriority = 0;
      }
      if (highPriority == 0 && (flags & 2L) != 0L) {
         lowPriority = 1;
      }
      if (highPriority == 0) {
         if (lowPriority != 0) {
            decodeFlags = 2L;
         } else {
            decodeFlags = 0L;
         }
      }
      if ((0x20L & flags) != 0L) {
         decodeFlags |= 4L;
      }
      ThumbnailSize size = key.size;
      int ordinal = size.ordinal();
      ThumbnailDiskCache decoder = decoders[ordinal];
      Task task;
      // With 0x10 set, the disk load is followed by an IndexedContinuation on the decoding
      // executor at the chosen priority; otherwise the disk cache's task is returned as is.
      if ((0x10L & flags) != 0L && size != ThumbnailSize.EMBEDDED) {
         TaskPriority priority = highPriority != 0 ? TaskPriority.HIGH : lowPriority != 0 ? TaskPriority.LOW : TaskPriority.DEFAULT;
         Task decodeTask = decoder.loadAsync(key, cancellationToken, decodeFlags);
         ExecutorService service = thumbnailManager.getThumbDecodingDispatcherExecutor();
         task = decodeTask.continueWith(MultiBitmapThumbnail.class, service, priority, cancellationToken, new IndexedContinuation(key, this, cancellationToken, 9));
      } else {
         task = decoder.loadAsync(key, cancellationToken, decodeFlags);
      }
      // Every completed load is reported to a MediaResultHandler, which caches it unless flag
      // 0x20 is set.
      task.onComplete(new MediaResultHandler(flags, this));
      return task;
   }

   public final void removeThumbnails(MediaKey mediaKey) {
      // Removal is queued at LOW priority on every size's disk cache, and this method returns
      // before any of it runs.
      for (ThumbnailDiskCache decoder : decoders) {
         ExecutorService executor = decoder.executor;
         TaskUtils.runAsync(Unit.class, executor, TaskPriority.LOW, CancellationToken.NONE, new IndexedAction(10, decoder, mediaKey));
      }
   }
   /** The thumbnail already in the memory caches for key, as getCachedThumbnail; loads nothing. */
   public final MultiBitmapThumbnail getCached(MediaInfoWithSize key, long flags) {
      return getCachedThumbnail(key, flags);
   }

   /**
    * Drops every thumbnail of the media: at once from both memory caches, and from the disk
    * caches on their executors (removeThumbnails).
    */
   public final void invalidate(MediaKey mediaKey) {
      this.smallSizeCache.removeByMediaKey(mediaKey);
      this.fullSizeCache.removeByMediaKey(mediaKey);
      removeThumbnails(mediaKey);
   }
   /** The cached thumbnail for key, as getCachedThumbnail. */
   public final MultiBitmapThumbnail getThumbnail(MediaInfoWithSize key, long flags) {
      return getCachedThumbnail(key, flags);
   }

   /** Caches a thumbnail in memory and on disk, as cacheThumbnail. */
   public static void cacheResult(ThumbnailLoader loader, MultiBitmapThumbnail thumbnail) {
      cacheThumbnail(loader, thumbnail);
   }
}
