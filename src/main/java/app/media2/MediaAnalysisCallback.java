/*
 * Runs as a task continuation in one of two modes, set by the constructor used. In mode 0 it
 * handles each thumbnail load result: a non-null thumbnail resolves the task context; otherwise it
 * moves a shared current size down to ordinal 0, then up to a maximum, starting one load per step
 * and chaining the shared continuation to it. In mode 1 it starts every analyzer of one media with
 * the thumbnail decoded for it and collects the analyses that did not finish at once. It then
 * either passes them on with the task context or completes the context. The fields hold different
 * objects per mode, and each branch casts them back.
 */
package app.media2;

import android.util.Log;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaAnalyzer;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaAnalysisCallback implements kotlin.jvm.functions.Function1 {

	// 0: steps through thumbnail sizes, 1: starts the analyzers of a media
	public final int kind;

	/**
	 * Each field below holds one object per mode; the name gives the mode-0 meaning first and the
	 * mode-1 meaning second.
	 */
	public final Object controlOrSource;

	public final Object flagOrManager;

	/**
	 * In mode 0 a mutable Ref, so the size written by this call is what the next reader of the
	 * same Ref starts from.
	 */
	public final Serializable sizeRefOrTasks;

	/**
	 * In mode 0 a Ref whose element is the Function1 chained onto each new load; it is read at
	 * each step, not at construction, so it can be filled in after this object is built.
	 */
	public final Serializable continuationOrAnalyzers;

	public final Serializable entriesOrThumbnailKeys;

	public final Object loaderOrThumbnails;

	public final Object media;

	public final Object tokenOrSubject;

	/**
	 * In mode 0 the largest size the upward walk may reach; in mode 1 the analysis mode, which
	 * only appears in log text.
	 */
	public final Enum maxSizeOrMode;

	/**
	 * Mode-1 constructor; pendingTasks is filled by invoke and always returned to ObjectPools
	 * before invoke returns.
	 */
	public MediaAnalysisCallback(CancellationSource cancellationSource, MediaAnalysisManagerImpl mediaAnalysisManagerImpl, PlainList pendingTasks, PlainList analyzers, HashMap thumbnailKeys, HashMap thumbnails, MediaInfo2 mediaInfo2, String subject, AnalysisMode analysisMode) {
		kind = 1;
		controlOrSource = cancellationSource;
		flagOrManager = mediaAnalysisManagerImpl;
		sizeRefOrTasks = pendingTasks;
		continuationOrAnalyzers = analyzers;
		entriesOrThumbnailKeys = thumbnailKeys;
		loaderOrThumbnails = thumbnails;
		media = mediaInfo2;
		tokenOrSubject = subject;
		maxSizeOrMode = analysisMode;
	}

	/**
	 * Mode-0 constructor: decreasing and currentSize give the direction and position of the size
	 * walk, sizes lists every ThumbnailSize by ordinal, and thumbnailLoader supplies one decoder
	 * per ordinal.
	 */
	public MediaAnalysisCallback(TaskContext taskContext, kotlin.jvm.internal.Ref.BooleanRef decreasing, kotlin.jvm.internal.Ref.ObjectRef currentSize, kotlin.enums.EnumEntries sizes, ThumbnailLoader thumbnailLoader, MediaInfoWithSize mediaInfoWithSize, CancellationToken cancellationToken, kotlin.jvm.internal.Ref.ObjectRef continuation, ThumbnailSize maxSize) {
		kind = 0;
		controlOrSource = taskContext;
		flagOrManager = decreasing;
		sizeRefOrTasks = currentSize;
		entriesOrThumbnailKeys = (Serializable) sizes;
		loaderOrThumbnails = thumbnailLoader;
		media = mediaInfoWithSize;
		tokenOrSubject = cancellationToken;
		continuationOrAnalyzers = continuation;
		maxSizeOrMode = maxSize;
	}

	@Override
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0: {
				Task task = (Task) obj;
				app.protobuf.Preconditions.g(task, "task");
				MultiBitmapThumbnail multiBitmapThumbnail = (MultiBitmapThumbnail) task.getResult();
				TaskContext taskContext = (TaskContext) controlOrSource;
				// A non-null thumbnail ends the walk at once, even when cancellation has been
				// requested.
				if (multiBitmapThumbnail != null) {
					taskContext.resolve(multiBitmapThumbnail);
				} else if (TaskExtensionsKt.isCancelRequested(taskContext)) {
					taskContext.succeed();
				} else {
					kotlin.jvm.internal.Ref.BooleanRef decreasing = (kotlin.jvm.internal.Ref.BooleanRef) flagOrManager;
					boolean isDecreasing = decreasing.element;
					kotlin.jvm.internal.Ref.ObjectRef currentSize = (kotlin.jvm.internal.Ref.ObjectRef) sizeRefOrTasks;
					MediaInfoWithSize mediaInfoWithSize = (MediaInfoWithSize) media;
					kotlin.jvm.internal.Ref.ObjectRef continuation = (kotlin.jvm.internal.Ref.ObjectRef) continuationOrAnalyzers;
					kotlin.enums.EnumEntries sizes = (kotlin.enums.EnumEntries) entriesOrThumbnailKeys;
					ThumbnailLoader thumbnailLoader = (ThumbnailLoader) loaderOrThumbnails;
					// The size index goes unchanged into every retried MediaInfoWithSize; only the
					// ThumbnailSize differs.
					int sizeIndex = mediaInfoWithSize.sizeIndex;
					CancellationToken cancellationToken = (CancellationToken) tokenOrSubject;
					// Downward phase: while a smaller size exists, start loading it and return,
					// leaving the next step to the chained continuation.
					if (isDecreasing) {
						if (((ThumbnailSize) currentSize.element).ordinal() > 0) {
							Object nextSize = currentSize.element = sizes.get(((ThumbnailSize) currentSize.element).ordinal() - 1);
							// decoders is indexed by ordinal, so it needs an entry for every size
							// the walk can reach.
							ThumbnailDiskCache thumbnailDecoder = thumbnailLoader.decoders[((ThumbnailSize) nextSize).ordinal()];
							ThumbnailSize thumbnailSize = (ThumbnailSize) currentSize.element;
							Task loadTask = thumbnailDecoder.loadAsync(new MediaInfoWithSize(mediaInfoWithSize, thumbnailSize, sizeIndex), cancellationToken, 0L);
							Object callback = continuation.element;
							app.protobuf.Preconditions.d(callback);
							loadTask.addContinuation((kotlin.jvm.functions.Function1) callback);
							return kotlin.Unit.INSTANCE;
						}
						// Reaching ordinal 0 turns the walk upward for good, and this same call
						// falls through to the upward step from ordinal 0.
						decreasing.element = false;
					}
					// Upward phase, one ordinal per call while below maxSize. With maxSize at
					// ordinal 2 and the walk at ordinal 0, the next loads use ordinals 1 and then
					// 2; a null result at ordinal 2 fails this test and resolves with null.
					if (((ThumbnailSize) currentSize.element).compareTo((ThumbnailSize) maxSizeOrMode) < 0) {
						Object nextSize = currentSize.element = sizes.get(((ThumbnailSize) currentSize.element).ordinal() + 1);
						ThumbnailDiskCache thumbnailDecoder2 = thumbnailLoader.decoders[((ThumbnailSize) nextSize).ordinal()];
						ThumbnailSize thumbnailSize2 = (ThumbnailSize) currentSize.element;
						Task loadTask = thumbnailDecoder2.loadAsync(new MediaInfoWithSize(mediaInfoWithSize, thumbnailSize2, sizeIndex), cancellationToken, 0L);
						Object callback = continuation.element;
						app.protobuf.Preconditions.d(callback);
						loadTask.addContinuation((kotlin.jvm.functions.Function1) callback);
					} else {
						// No size is left to try, so the context is resolved with a null thumbnail
						// rather than failed.
						taskContext.resolve(null);
					}
				}
				return kotlin.Unit.INSTANCE;
			}
			default: {
				CancellationSource cancellationSource = (CancellationSource) controlOrSource;
				MediaAnalysisManagerImpl mediaAnalysisManagerImpl = (MediaAnalysisManagerImpl) flagOrManager;
				PlainList plainList = (PlainList) sizeRefOrTasks;
				AbstractCollection analyzers = (PlainList) continuationOrAnalyzers;
				HashMap thumbnailKeys = (HashMap) entriesOrThumbnailKeys;
				HashMap thumbnails = (HashMap) loaderOrThumbnails;
				MediaInfo2 mediaInfo2 = (MediaInfo2) media;
				String subject = (String) tokenOrSubject;
				AnalysisMode analysisMode = (AnalysisMode) maxSizeOrMode;
				TaskContext taskContext = (TaskContext) obj;
				MediaAnalysisFactory mediaAnalysisFactory = MediaAnalysisManagerImpl.factory;
				app.protobuf.Preconditions.g(taskContext, "taskControl");
				// Cancellation is checked once, before any analyzer starts; after that, each
				// analyzer only receives cancellationSource.
				boolean cancelled = cancellationSource.cancelled;
				String message = "null";
				if (cancelled) {
					String tag = LogConfig.TAG;
					String logTag = TaskUtils.galleryTag(mediaAnalysisManagerImpl.getComponentName());
					String text = "analyzeMedia, analysis of " + subject + " " + mediaInfo2.getKey()
							+ " has been cancelled after decoding thumbnails, mode: " + analysisMode;
					if (text != null) {
						String value = text.toString();
						if (value != null) {
							message = value;
						}
					}
					// Priority 5 is Log.WARN; the unused pending list goes back to the pool and
					// the context succeeds rather than failing.
					Log.println(5, logTag, message);
					AtomicLong atomicLong = CollectionTracking.counter;
					ObjectPools.recycleList(plainList);
					taskContext.succeed();
				} else {
					String tag = LogConfig.TAG;
					mediaAnalysisManagerImpl.getComponentName();
					Iterator iterator = analyzers.iterator();
					app.protobuf.Preconditions.f(iterator, "iterator(...)");
					while (iterator.hasNext()) {
						Object next = iterator.next();
						app.protobuf.Preconditions.f(next, "next(...)");
						MediaAnalyzer mediaAnalyzer = (MediaAnalyzer) next;
						// An analyzer with no thumbnail key runs with a null thumbnail and logs
						// nothing; one whose key finds no decoded thumbnail also runs with null,
						// but a warning is logged first.
						ThumbnailKey thumbnailKey = (ThumbnailKey) thumbnailKeys.get(mediaAnalyzer);
						ThumbnailSource2 thumbnailSource2;
						if (thumbnailKey != null) {
							// the entry is either a decoded thumbnail or the task decoding it
							Object entry = thumbnails.get(thumbnailKey);
							if (entry instanceof ThumbnailSource2) {
								thumbnailSource2 = (ThumbnailSource2) entry;
							} else if (entry instanceof Task) {
								// A decoding task whose result is not yet a ThumbnailSource2
								// counts as no thumbnail.
								Object result = ((Task) entry).getResult();
								if (result instanceof ThumbnailSource2) {
									thumbnailSource2 = (ThumbnailSource2) result;
								} else {
									thumbnailSource2 = null;
								}
							} else {
								thumbnailSource2 = null;
							}
							if (thumbnailSource2 == null) {
								String configTag = LogConfig.TAG;
								String logTag = TaskUtils.galleryTag(mediaAnalysisManagerImpl.getComponentName());
								MediaKey key = mediaInfo2.getKey();
								String analyzerName = mediaAnalyzer.getName();
								String text = "analyzeMedia, thumbnail of " + subject + " " + key
										+ " did not decoded for analyzer " + analyzerName;
								String line;
								if (text == null || (line = text.toString()) == null) {
									line = "null";
								}
								Log.println(5, logTag, line);
							}
						} else {
							thumbnailSource2 = null;
						}
						String configTag = LogConfig.TAG;
						String managerName = mediaAnalysisManagerImpl.getComponentName();
						// The debug line (priority 3) is written only when the manager's lazily
						// computed flag is true.
						if ((Boolean) mediaAnalysisManagerImpl.getLazyContext().getValue()) {
							String logTag = TaskUtils.galleryTag(managerName);
							MediaKey key = mediaInfo2.getKey();
							String analyzerName = mediaAnalyzer.getName();
							String text = "analyzeMedia, analysis of " + subject + " " + key + " by " + analyzerName
									+ " will be started, mode: " + analysisMode;
							String line;
							if (text == null || (line = text.toString()) == null) {
								line = "null";
							}
							Log.println(3, logTag, line);
						}
						Task analyzeAsync = mediaAnalyzer.analyzeAsync(mediaInfo2, thumbnailSource2, cancellationSource);
						// An analysis that is already complete when returned gets a warning and
						// stays out of the pending list, so only unfinished tasks are collected.
						if (analyzeAsync.isCompleted()) {
							String logTag = TaskUtils.galleryTag(mediaAnalysisManagerImpl.getComponentName());
							MediaKey key = mediaInfo2.getKey();
							String analyzerName = mediaAnalyzer.getName();
							String text = "analyzeMedia, analysis of " + subject + " " + key + " by " + analyzerName
									+ " has been completed immediately, mode: " + analysisMode;
							String line;
							if (text == null || (line = text.toString()) == null) {
								line = "null";
							}
							Log.println(5, logTag, line);
							continue;
						}
						plainList.add(analyzeAsync);
					}
					BaseComponent component = mediaAnalysisManagerImpl;
					// At least one analysis is still running, so the pending tasks go to
					// TaskExtensionsKt.cancelAll together with the context.
					if (!plainList.isEmpty()) {
						String configTag = LogConfig.TAG;
						component.getComponentName();
						TaskExtensionsKt.cancelAll(taskContext, plainList);
					} else {
						String configTag = LogConfig.TAG;
						String logTag = TaskUtils.galleryTag(component.getComponentName());
						String text = "analyzeMedia, analysis of " + subject + " " + mediaInfo2.getKey()
								+ " has been completed immediately, mode: " + analysisMode;
						String line;
						if (text == null || (line = text.toString()) == null) {
							line = "null";
						}
						Log.println(5, logTag, line);
						taskContext.complete();
					}
					AtomicLong atomicLong = CollectionTracking.counter;
					ObjectPools.recycleList(plainList);
				}
				return kotlin.Unit.INSTANCE;
			}
		}
	}
}
