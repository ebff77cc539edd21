/*
 * Bundles several callbacks into one class: the kind field picks the branch that invoke runs, and
 * the five value fields change meaning per kind. Kind 0 hands a finished search chunk to the
 * search view model. Kinds 1 to 3 drive video scene analysis: 1 chains the per-frame work, 2
 * starts one frame as a continuation and 3 runs the ML Kit labeler on a frame. Kinds 4 and 5
 * finish video and photo thumbnail decoding with a cache check, optional scaling and a cache
 * write. Kind 12 promotes a disk cache entry, and any other kind measures a filmstrip holder
 * against the list's center line.
 */
package app.gallery.filter;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.core.BaseComponent;

import app.media2.AnalyzerTaskHandler;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.FileSnapshot;
import app.media2.ThumbnailSource;
import app.media2.MediaInfo2;
import app.media2.MediaInfoWithSize;
import app.media2.MediaKey;
import app.media2.MultiBitmapThumbnail;
import app.media2.SceneAnalysisCallback;
import app.media2.SceneAnalysisTask;
import app.media2.SizedBitmap;
import app.media2.ThumbnailLoader;
import app.media2.ThumbnailDiskCache;
import app.media2.ThumbnailSize;

import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;

import app.gallery.ui.FilmstripViewHolder;
import app.gallery.ui.ViewUtilsKt;

import app.tasks.TaskExecutors;

import app.task.CancellationSource;
import app.task.Task;
import app.task.TaskContext;

import app.vision.SceneLabeler;
import com.google.mlkit.vision.common.InputImage;
import app.vision.impl.SceneLabelerImpl;

import com.taltato.gallery.fragment.CommonFilmstripFragment;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import android.graphics.Bitmap;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;


import app.event.AppPrefs;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import app.protobuf.Preconditions;

public final class MediaProcessingTask implements Function1 {
   // Selects which of the bundled callbacks runs.
   public final int kind;
   /**
    * Per kind: search view model (0), scene analyzer (1 to 3), thumbnail manager (4, 5), disk
    * cache (12), holder for the centered adapter position (others).
    */
   public final Object context;
   /**
    * Per kind: search index (0), frame bitmaps (1), media (2), labeler (3), media (4, 5), cache
    * key (12), holder for the center ratio (others).
    */
   public final Object input;
   /**
    * Per kind: matching items list (0), cancellation source (1), frame bitmap (2, 3), requested
    * thumbnail size (4, 5), holder for the neighbour position (others).
    */
   public final Object extra;
   /**
    * Per kind: chunk index (0), frame count (1), frame index (2, 3), third argument of
    * thumbnailRequest (4, 5), x coordinate of the center line (others).
    */
   public final int index;
   /**
    * Per kind: scenes list (0), media (1, 3), cancellation source (2), decode task whose result is
    * read (4, 5), list view (others).
    */
   public final Object extra2;

   /**
    * Kind 0; invoke recycles both lists, so the caller hands them over and must not reuse them.
    */
   public MediaProcessingTask(MediaSearchViewModel viewModel, SearchIndex searchIndex, int index, PlainList matches, PlainList scenes) {
      this.kind = 0;
      this.context = viewModel;
      this.input = searchIndex;
      this.index = index;
      this.extra = matches;
      this.extra2 = scenes;
   }

   /**
    * Kind 1; frameCount is only logged and passed on to the final step, while the loop walks the
    * bitmaps array itself.
    */
   public MediaProcessingTask(MLKitMediaContentSceneAnalyzer analyzer, Bitmap[] bitmaps, CancellationSource cancellation, MediaInfo2 media, int frameCount) {
      this.kind = 1;
      this.context = analyzer;
      this.input = bitmaps;
      this.extra = cancellation;
      this.extra2 = media;
      this.index = frameCount;
   }

   /**
    * Sets kind 6, which invoke handles in its default branch; the three Ref holders receive the
    * results.
    */
   public MediaProcessingTask(IntRef centerPosition, int centerX, FloatRef ratio, IntRef adjacentPosition, RecyclerView listView) {
      this.kind = 6;
      this.context = centerPosition;
      this.index = centerX;
      this.input = ratio;
      this.extra = adjacentPosition;
      this.extra2 = listView;
   }

   /**
    * Kind 12: (ThumbnailDiskCache cache, MediaInfoWithSize key), run on the disk cache's executor;
    * moves the key's file to the front of the cache so it is kept.
    */
   public MediaProcessingTask(int kind, Object context, Object input) {
      this.kind = kind;
      this.context = context;
      this.input = input;
      this.extra = null;
      this.index = 0;
      this.extra2 = null;
   }

   /**
    * Takes the kind from the caller; the kind 2 continuations in invoke are built through it, with
    * the frame bitmap as extra and the cancellation source as extra2.
    */
   public MediaProcessingTask(BaseComponent component, Object input, Object extra, int index, Object extra2, int kind) {
      this.kind = kind;
      this.context = component;
      this.input = input;
      this.extra = extra;
      this.index = index;
      this.extra2 = extra2;
   }

   /**
    * The argument is the task (0), the task control to resolve or fail (1 to 5, 12) or a filmstrip
    * view holder (others); every branch returns Unit, and results travel through the task control
    * or the Ref holders.
    */
   @Override
   public final Object invoke(Object arg) {
      // Fallback message used when a built log text turns out null.
      String logText = "null";
      Unit unit = Unit.INSTANCE;
      Object extra = this.extra;
      Object extra2 = this.extra2;
      Object input = this.input;
      int index = this.index;
      Object context = this.context;
      switch (this.kind) {
         case 0: {
            MediaSearchViewModel viewModel = (MediaSearchViewModel) context;
            SearchIndex searchIndex = (SearchIndex) input;
            PlainList matches = (PlainList) extra;
            PlainList scenes = (PlainList) extra2;
            Task task = (Task) arg;
            AppPrefs keywordsKey = MediaSearchViewModel.keywordsBaseChangedKey;
            Preconditions.checkNotNullParameter(task, "it");

            // Recycling sits in finally, so both pooled lists go back even if the view model
            // throws; neither may be touched after this call.
            try {
               viewModel.onMediaSearchChunkCompleted(searchIndex, index, matches, scenes);
            } finally {
               AtomicLong arrayListIds = CollectionTracking.arrayListIds;
               ObjectPools.recycleList(matches);
               ObjectPools.recycleList(scenes);
            }

            return unit;
         }
         case 1: {
            TaskContext taskControl = (TaskContext) arg;
            Preconditions.checkNotNullParameter(taskControl, "taskControl");
            MLKitMediaContentSceneAnalyzer analyzer = (MLKitMediaContentSceneAnalyzer) context;
            // Both analyzer collections are emptied before any frame of the new run is queued.
            analyzer.properties.clear();
            analyzer.lock.clear();
            // One handler instance is attached as a continuation to every frame task created
            // below.
            AnalyzerTaskHandler handler = new AnalyzerTaskHandler(analyzer, 0);
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(analyzer.getLogTag());
            MediaInfo2 media = (MediaInfo2) extra2;
            String message = "analyzeMediaAsync, start process " + index + " frame(s) of video " + media.getKey();
            String text;
            if (message == null || (text = message.toString()) == null) {
               text = "null";
            }

            // Priority 3 is Android's DEBUG level.
            Log.println(3, tag, text);
            Bitmap[] bitmaps = (Bitmap[]) input;
            int length = bitmaps.length;
            // Stays null until the first frame is started, which also tells after the loop whether
            // there were any frames.
            Task task = null;

            // Frames are analyzed one after another by chaining each on the previous task.
            for (int frameIndex = 0; frameIndex < length; ++frameIndex) {
               Bitmap bitmap = bitmaps[frameIndex];
               CancellationSource cancellation = (CancellationSource) extra;
               // The first frame starts directly; each later one becomes a kind 2 continuation of
               // the previous task, so with 3 bitmaps frame 1 waits for frame 0 and frame 2 for
               // frame 1, all under the same cancellation source.
               if (task != null) {
                  task = task.continueWithTokenFunction(List.class, cancellation, new MediaProcessingTask(analyzer, media, bitmap, frameIndex, cancellation, 2));
               } else {
                  task = analyzer.analyzeFrameAsync(media, bitmap, frameIndex, cancellation);
               }

               // Attached to each frame's task, not just to the last one.
               task.addContinuation(handler);
            }

            if (task != null) {
               // The final step is attached to the last frame's task only, so it runs after the
               // whole chain; it receives the frame count and the caller's task control.
               task.addContinuation(new SceneAnalysisTask(analyzer, index, taskControl, media));
            } else {
               // With an empty bitmaps array nothing was started, so the run ends at once with an
               // empty list after an ERROR-level (6) log.
               String errorLogTag = LogConfig.TAG;
               String errorTag = TaskUtils.galleryTag(analyzer.getLogTag());
               String errorMessage = StringFormatter.concat("analyzeMediaAsync, no frame to process for video ", media.getKey());
               if (errorMessage != null) {
                  String errorText = errorMessage.toString();
                  if (errorText != null) {
                     logText = errorText;
                  }
               }

               Log.println(6, errorTag, logText);
               taskControl.resolve(EmptyList.INSTANCE);
            }

            return unit;
         }
         case 2: {
            TaskContext taskControl = (TaskContext) arg;
            Preconditions.checkNotNullParameter(taskControl, "taskControl");
            MediaInfo2 media = (MediaInfo2) input;
            CancellationSource cancellation = (CancellationSource) extra2;
            // The analysis of this frame starts only now, once the previous frame's task has
            // finished, and the new task is passed to scheduleFirst along with this continuation's
            // task control.
            TaskExtensionsKt.scheduleFirst(taskControl, ((MLKitMediaContentSceneAnalyzer) context).analyzeFrameAsync(media, (Bitmap) extra, index, cancellation));
            return unit;
         }
         case 3: {
            MLKitMediaContentSceneAnalyzer analyzer = (MLKitMediaContentSceneAnalyzer) context;
            SceneLabeler labeler = (SceneLabeler) input;
            Bitmap bitmap = (Bitmap) extra;
            MediaInfo2 media = (MediaInfo2) extra2;
            TaskContext taskControl = (TaskContext) arg;
            Preconditions.checkNotNullParameter(taskControl, "taskControl");

            try {
               String logTag = LogConfig.TAG;
               String componentTag = analyzer.getLogTag();
               // The start message is built and logged only when debug logging is on, at VERBOSE
               // level (2).
               if (LogConfig.debugEnabled) {
                  String tag = TaskUtils.galleryTag(componentTag);
                  String message = "analyzeFrameAsync, start processing frame [" + index + "] of media " + media.getKey();
                  String text;
                  if (message == null || (text = message.toString()) == null) {
                     text = "null";
                  }

                  Log.println(2, tag, text);
               }

               // Rotation 0: the bitmap is labeled as it is, without turning it.
               InputImage image = InputImage.fromBitmap(bitmap, 0);
               com.google.android.gms.tasks.Task labelResult = ((SceneLabelerImpl) labeler).process(image);
               SceneAnalysisTask onSuccess = new SceneAnalysisTask(analyzer, taskControl, index, media);
               // Success is delivered through the main thread executor; the failure listener below
               // is registered without an executor.
               labelResult.addOnSuccessListener(TaskExecutors.MAIN_THREAD, result -> onSuccess.invoke(result));
               labelResult.addOnFailureListener(new SceneAnalysisCallback(analyzer, taskControl, index, media));
            } catch (Throwable e) {
               String logTag = LogConfig.TAG;
               String tag = TaskUtils.galleryTag(analyzer.getLogTag());
               String message = "analyzeFrameAsync, failed to start processing frame [" + index + "] of media " + media.getKey();
               if (message != null) {
                  String text = message.toString();
                  if (text != null) {
                     logText = text;
                  }
               }

               Log.e(tag, logText, e);
               taskControl.fail(e);
            }

            return unit;
         }
         case 4: {
            TaskContext taskControl = (TaskContext) arg;
            List tdcKeys = ThumbnailManagerImpl.tmTdcKeys;
            Preconditions.checkNotNullParameter(taskControl, "taskControl");
            ThumbnailManagerImpl manager = (ThumbnailManagerImpl) context;
            MediaInfo2 media = (ExtendedMediaInfo2) input;
            ThumbnailSize size = (ThumbnailSize) extra;
            // The cache is consulted first with the request built from media, size and index; a
            // hit resolves the task at once and the decode result below is never read.
            MediaInfoWithSize request = manager.thumbnailRequest(media, size, index);
            ThumbnailLoader cache = manager.thumbnailCache;
            if (cache != null) {
               ThumbnailSize defaultSize = ThumbnailLoader.defaultSize;
               MultiBitmapThumbnail cached = cache.getThumbnail(request, 0L);
               if (cached != null) {
                  taskControl.resolve(cached);
                  return unit;
               }
            }

            // The decode task's result is read directly; a null result fails the task with a
            // RuntimeException naming the media.
            MultiBitmapThumbnail thumbnail = (MultiBitmapThumbnail) ((Task) extra2).getResult();
            if (thumbnail == null) {
               String logTag = LogConfig.TAG;
               String tag = TaskUtils.galleryTag(manager.getLogTag());
               String message = "decodeVideoThumbnailAsync, no frame for video " + media.getKey() + ", size: " + size;
               if (message != null) {
                  String text = message.toString();
                  if (text != null) {
                     logText = text;
                  }
               }

               Log.println(6, tag, logText);
               String failure = StringFormatter.concat("No frame for video ", media.getKey(), ".");
               taskControl.fail(new RuntimeException(failure));
            } else {
               // EMBEDDED (the frames as decoded) is passed through unchanged. Every other size is
               // checked against what was decoded.
               switch (size) {
                  case EMBEDDED:
                     break;
                  default: {
                     MediaInfoWithSize source = thumbnail.source;
                     ThumbnailSize sourceSize = source.size;
                     int bitmapCount = thumbnail.bitmapCount;
                     resize: {
                        // Nothing is rebuilt when the requested size equals the source size and
                        // the thumbnail's bitmap count equals the source's sizeIndex; the decoded
                        // thumbnail is then passed on as is.
                        if (size != sourceSize || bitmapCount != source.sizeIndex) {
                           List bitmaps = thumbnail.bitmaps;
                           boolean empty = bitmaps.isEmpty();
                           ThumbnailSource gainmapInfo = thumbnail.gainmapInfo;
                           // With no bitmaps there is nothing to scale, so only the descriptor is
                           // relabeled with the requested size.
                           if (empty) {
                              MediaInfoWithSize resized = new MediaInfoWithSize(source, size, bitmapCount);
                              thumbnail = new MultiBitmapThumbnail(resized, bitmaps, gainmapInfo);
                           } else {
                              Bitmap first = ((SizedBitmap) bitmaps.get(0)).primary;
                              String sectionName = StringFormatter.newBuilder("THUMB scale [", first.getWidth(), "x",
                                    first.getHeight(), "] (").append(size).append(")").toString();
                              Preconditions.checkNotNullParameter(sectionName, "sectionName");
                              // The trace section opened here is closed in the finally below, on
                              // both the success and the failure path.
                              Trace.beginSection(sectionName);
                              ArrayList scaled;
                              scaleDone: {
                                 scaleFailed: {
                                    try {
                                       scaled = new ArrayList<>();
                                       for (SizedBitmap entry : (List<SizedBitmap>) bitmaps) {
                                          Bitmap bitmap = entry.primary;
                                          Size target = manager.computeThumbnailSize(bitmap.getWidth(), bitmap.getHeight(), size);
                                          // A frame is scaled only when the target is smaller in
                                          // width or height: a 320x180 target for a 1920x1080
                                          // frame scales it, while a frame already within its
                                          // target keeps its bitmap and is only relabeled with the
                                          // requested size.
                                          if (target.getWidth() < bitmap.getWidth()
                                                || target.getHeight() < bitmap.getHeight()) {
                                             try {
                                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                      target.getWidth(), target.getHeight(), true);
                                             } catch (Throwable e) {
                                                String logTag = LogConfig.TAG;
                                                String tag = TaskUtils.galleryTag("ThumbnailImpl");
                                                String message = "createThumbnailOrNull, failed to create thumbnail with size "
                                                      + size;
                                                String text;
                                                if (message == null || (text = message.toString()) == null) {
                                                   text = "null";
                                                }

                                                Log.e(tag, text, e);
                                                // One failed frame abandons the whole scaled list:
                                                // thumbnail becomes null and the task fails below.
                                                break scaleFailed;
                                             }

                                             Preconditions.checkNotNull(bitmap);
                                          }

                                          boolean isKeyFrame = entry.isKeyFrame;
                                          long timestamp = entry.timestamp;
                                          // The key frame flag and timestamp are carried over, so
                                          // frame order and timing survive scaling.
                                          scaled.add(new SizedBitmap(size, bitmap, isKeyFrame, timestamp));
                                       }

                                       break scaleDone;
                                    } finally {
                                       Trace.endSection();
                                    }
                                 }

                                 thumbnail = null;
                                 break resize;
                              }

                              // Equals the number of source bitmaps, since a failed frame never
                              // reaches this point.
                              int count = scaled.size();
                              MediaInfoWithSize resized = new MediaInfoWithSize(source, size, count);
                              thumbnail = new MultiBitmapThumbnail(resized, scaled, gainmapInfo);
                           }
                        }
                     }

                     if (thumbnail == null) {
                        String logTag = LogConfig.TAG;
                        String tag = TaskUtils.galleryTag(manager.getLogTag());
                        String message = "decodeVideoThumbnailAsync, cannot create thumbnail of "
                              + media.getKey() + " with " + size;
                        if (message != null) {
                           String text = message.toString();
                           if (text != null) {
                              logText = text;
                           }
                        }

                        Log.println(6, tag, logText);
                        String failure = "Cannot create thumbnail of " + media.getKey() + " with " + size + ".";
                        taskControl.fail(new RuntimeException(failure));
                        return unit;
                     }

                     break;
                  }
               }

               // The caller is resolved before the cache write, so a slow cache add does not delay
               // the delivered result.
               taskControl.resolve(thumbnail);
               ThumbnailLoader thumbnailCache = manager.thumbnailCache;
               if (thumbnailCache != null) {
                  Trace.beginSection("TM add to cache");

                  try {
                     ThumbnailLoader.cacheResult(thumbnailCache, thumbnail);
                  } finally {
                     Trace.endSection();
                  }

                  String logTag = LogConfig.TAG;
                  manager.getLogTag();
               } else {
                  String logTag = LogConfig.TAG;
                  // Without a thumbnail cache the result is still delivered; only an ERROR-level
                  // log records the missing cache.
                  Log.println(6, TaskUtils.galleryTag(manager.getLogTag()),
                        "decodeVideoThumbnailAsync, thumbnail cache is not presented");
               }
            }

            return unit;
         }
         case 5: {
            TaskContext taskControl = (TaskContext) arg;
            List tdcKeys = ThumbnailManagerImpl.tmTdcKeys;
            Preconditions.checkNotNullParameter(taskControl, "taskControl");
            ThumbnailManagerImpl manager = (ThumbnailManagerImpl) context;
            MediaInfo2 media = (ExtendedMediaInfo) input;
            ThumbnailSize size = (ThumbnailSize) extra;
            // Same cache-first lookup as the video branch; a hit resolves immediately.
            MediaInfoWithSize request = manager.thumbnailRequest(media, size, index);
            ThumbnailLoader cache = manager.thumbnailCache;
            if (cache != null) {
               ThumbnailSize defaultSize = ThumbnailLoader.defaultSize;
               MultiBitmapThumbnail cached = cache.getThumbnail(request, 0L);
               if (cached != null) {
                  taskControl.resolve(cached);
                  return unit;
               }
            }

            // Unlike the video branch, a decoded photo thumbnail is never rescaled here; it is
            // resolved and cached as decoded.
            MultiBitmapThumbnail thumbnail = (MultiBitmapThumbnail) ((Task) extra2).getResult();
            if (thumbnail == null) {
               String logTag = LogConfig.TAG;
               String tag = TaskUtils.galleryTag(manager.getLogTag());
               MediaKey key = media.getKey();
               String message = "decodePhotoThumbnailAsync, cannot decode " + size + " thumbnail of " + key;
               if (message != null) {
                  String text = message.toString();
                  if (text != null) {
                     logText = text;
                  }
               }

               Log.println(6, tag, logText);
               MediaKey failedKey = media.getKey();
               String failure = "Cannot decode " + size + " thumbnail of " + failedKey + ".";
               taskControl.fail(new RuntimeException(failure));
            } else {
               taskControl.resolve(thumbnail);
               ThumbnailLoader thumbnailCache = manager.thumbnailCache;
               if (thumbnailCache != null) {
                  Trace.beginSection("TM add to cache");

                  try {
                     ThumbnailLoader.cacheResult(thumbnailCache, thumbnail);
                  } finally {
                     Trace.endSection();
                  }

                  String logTag = LogConfig.TAG;
                  manager.getLogTag();
               } else {
                  String logTag = LogConfig.TAG;
                  Log.println(6, TaskUtils.galleryTag(manager.getLogTag()),
                        "decodePhotoThumbnailAsync, thumbnail cache is not presented");
               }
            }

            return unit;
         }
         case 12: {
            TaskContext taskControl = (TaskContext) arg;
            ThumbnailDiskCache cache = (ThumbnailDiskCache) context;
            MediaInfoWithSize key = (MediaInfoWithSize) input;
            // The entry is found by the cache path derived from the key; a missing entry is not an
            // error, and the task still resolves with Unit.
            FileSnapshot entry = (FileSnapshot) cache.entriesByPath.get(cache.pathFor(key));
            if (entry != null) {
               cache.promote(key.mediaKey, entry);
            }
            taskControl.resolve(unit);
            return unit;
         }
         default: {
            FilmstripViewHolder holder = (FilmstripViewHolder) arg;
            DecelerateInterpolator interpolator = CommonFilmstripFragment.smoothScrollInterpolator;
            Preconditions.checkNotNullParameter(holder, "holder");
            View itemView = holder.itemView;
            Preconditions.checkNotNullExpressionValue(itemView, "itemView");
            // Detached holders are ignored.
            if (itemView.getParent() != null) {
               IntRef centerPosition = (IntRef) context;
               // Only the first holder that contains the center line is measured; once a position
               // is recorded, later holders skip the work, so the caller must start this holder at
               // a negative value.
               if (centerPosition.element < 0) {
                  // Distances from the item's outer edges (margins included) to the center line.
                  int leftDistance = index - (itemView.getLeft() - holder.getLeftMargin());
                  int right = itemView.getRight();
                  int rightDistance = holder.getRightMargin() + right - index;
                  // Both distances being non-negative means the center line lies within the item,
                  // margins included; for example left 100, right 200, margins 10 and center x 180
                  // give 90 and 30.
                  if (leftDistance >= 0 && rightDistance >= 0) {
                     centerPosition.element = holder.getAdapterPosition();
                     float offset = Math.abs(index - ViewUtilsKt.centerX(itemView));
                     int width = itemView.getWidth();
                     int widthWithLeftMargin = holder.getLeftMargin() + width;
                     // The ratio is 1 at the item's center and falls with the offset over the full
                     // width including margins; with width 100, margins 10 and an item center of
                     // 150, center x 180 gives 1 - 30/120 = 0.75.
                     float ratio = 1.0F - offset / (holder.getRightMargin() + widthWithLeftMargin);
                     FloatRef ratioRef = (FloatRef) input;
                     ratioRef.element = ratio;
                     // Ratios within 0.01 of 1 are snapped to 1 and leave the neighbour position
                     // unchanged.
                     if (Math.abs(ratio - 1) > 0.01F) {
                        View listView = (RecyclerView) extra2;
                        int adjacent;
                        // A larger left distance means the center line is past the item's middle
                        // toward its right edge, so the neighbour is the next position in
                        // left-to-right layout (direction 0) and the previous one in
                        // right-to-left; with 90 against 30 from the example above and
                        // left-to-right layout, this gives position + 1.
                        if (leftDistance > rightDistance) {
                           if (listView.getLayoutDirection() == 0) {
                              adjacent = centerPosition.element + 1;
                           } else {
                              adjacent = centerPosition.element - 1;
                           }
                        } else if (listView.getLayoutDirection() == 0) {
                           adjacent = centerPosition.element - 1;
                        } else {
                           adjacent = centerPosition.element + 1;
                        }

                        ((IntRef) extra).element = adjacent;
                     } else {
                        ratioRef.element = 1.0F;
                     }
                  }
               }
            }

            return unit;
         }
      }
   }
}
