/*
 * Both lifecycle callbacks and entry comparators are one Function2 type whose behavior is picked
 * per instance by opType. Each call casts the bound receiver and its two arguments to the types
 * that case expects. Comparator cases return a boxed int sign. The media-event cases walk a batch
 * of keys and items, resolve missing items from the source and complete waiting requests. They
 * then record the results in the manager's maps, post one event for the whole batch and ask for a
 * scene refresh.
 */
package app.media2;

import android.os.Trace;
import android.util.Log;

import app.util.StringFormatter;

import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.naming.NameGenerator;
import app.protobuf.TaskExtensionsKt;
import app.task.OwnerTrackingLock;
import app.task.TaskContext;
import app.util.MediaUtils;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// opType 0-3 compare two entries, 4 handles media added to a source, any other value handles updated media.
public final class MediaOperation extends FunctionReferenceImpl implements Function2 {

	/**
	 * Fixed at construction; selects the switch branch in invoke, and anything outside 0 to 4
	 * falls to the update handler.
	 */
	public final int opType;

	public MediaOperation(int arity, Object receiver, Class owner, String name, String signature, int opType) {
		super(arity, receiver, owner, name, signature, 0);
		this.opType = opType;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		Unit unit = Unit.INSTANCE;
		// The bound receiver: the analysis state in case 0, a MediaComparators instance in cases 1
		// to 3, and the MediaManagerImpl in cases 4 and default.
		Object obj3 = this.receiver;
		switch (this.opType) {
			case 0:
				MediaContentCacheKey analysisRecord = (MediaContentCacheKey) obj;
				MediaContentCacheKey analysisRecord2 = (MediaContentCacheKey) obj2;
				Intrinsics.checkNotNullParameter(analysisRecord, "p0");
				Intrinsics.checkNotNullParameter(analysisRecord2, "p1");
				Object analysisState = obj3;
				analysisState.getClass();
				String str = analysisRecord.mimeType;
				// Videos sort after everything else, so if the first entry is a video and the
				// second is not, the result is 1.
				boolean zStartsWith = StringsKt.startsWith(str, "video/", false);
				String str2 = analysisRecord2.mimeType;
				int i;
				if (zStartsWith) {
					if (!StringsKt.startsWith(str2, "video/", false)) {
						return Integer.valueOf(1);
					}
				} else if (StringsKt.startsWith(str2, "video/", false)) {
					return Integer.valueOf(-1);
				}
				OwnerTrackingLock ownerTrackingLock = Caches.enabledFlag;
				// Then known MIME types come before unknown ones, in the same way as the video
				// check.
				if (NameGenerator.isUnknownMime(str)) {
					if (!NameGenerator.isUnknownMime(str2)) {
						return Integer.valueOf(1);
					}
				} else if (NameGenerator.isUnknownMime(str2)) {
					return Integer.valueOf(-1);
				}
				long j = analysisRecord.lastModified;
				// The second time minus the first: with first 100 and second 200 the difference is
				// 100 and the result is 1, so the newer entry sorts first.
				long j2 = analysisRecord2.lastModified - j;
				if (j2 > 0) {
					i = 1;
				} else if (j2 < 0) {
					i = -1;
				} else {
					// Equal times fall back to the media key order, so distinct entries never
					// compare equal unless their keys do.
					i = analysisRecord.mediaKey.compareTo(analysisRecord2.mediaKey);
				}
				return Integer.valueOf(i);
			case 1:
				MediaInfo2 mediaInfo2 = (MediaInfo2) obj;
				MediaInfo2 mediaInfo22 = (MediaInfo2) obj2;
				Intrinsics.checkNotNullParameter(mediaInfo2, "p0");
				Intrinsics.checkNotNullParameter(mediaInfo22, "p1");
				((MediaComparators) obj3).getClass();
				// Compares by each item's sort time, then by key alone when that gives a tie.
				int iCompareByTimeThenKey = MediaComparators.compareByTimeThenKey(mediaInfo2, mediaInfo22, MediaUtils.getSortTime(mediaInfo2), MediaUtils.getSortTime(mediaInfo22));
				if (iCompareByTimeThenKey == 0) {
					MediaComparators mediaComparators2 = MediaComparator.HELPERS;
					iCompareByTimeThenKey = MediaComparators.compareByKey(mediaInfo2, mediaInfo22);
				}
				return Integer.valueOf(iCompareByTimeThenKey);
			case 2:
				MediaInfo2 mediaInfo23 = (MediaInfo2) obj;
				MediaInfo2 mediaInfo24 = (MediaInfo2) obj2;
				Intrinsics.checkNotNullParameter(mediaInfo23, "p0");
				Intrinsics.checkNotNullParameter(mediaInfo24, "p1");
				((MediaComparators) obj3).getClass();
				// The same scheme as case 1, but ordered by getDateModified.
				int iCompareByTimeThenKey2 = MediaComparators.compareByTimeThenKey(mediaInfo23, mediaInfo24, mediaInfo23.getDateModified(), mediaInfo24.getDateModified());
				if (iCompareByTimeThenKey2 == 0) {
					MediaComparators mediaComparators4 = MediaComparator.HELPERS;
					iCompareByTimeThenKey2 = MediaComparators.compareByKey(mediaInfo23, mediaInfo24);
				}
				return Integer.valueOf(iCompareByTimeThenKey2);
			case 3:
				MediaInfo2 mediaInfo25 = (MediaInfo2) obj;
				MediaInfo2 mediaInfo26 = (MediaInfo2) obj2;
				Intrinsics.checkNotNullParameter(mediaInfo25, "p0");
				Intrinsics.checkNotNullParameter(mediaInfo26, "p1");
				((MediaComparators) obj3).getClass();
				// The same scheme again, keyed on MediaUtils.getModifiedTime.
				int iCompareByTimeThenKey3 = MediaComparators.compareByTimeThenKey(mediaInfo25, mediaInfo26, MediaUtils.getModifiedTime(mediaInfo25), MediaUtils.getModifiedTime(mediaInfo26));
				if (iCompareByTimeThenKey3 == 0) {
					MediaComparators mediaComparators6 = MediaComparator.HELPERS;
					iCompareByTimeThenKey3 = MediaComparators.compareByKey(mediaInfo25, mediaInfo26);
				}
				return Integer.valueOf(iCompareByTimeThenKey3);
			case 4:
				MediaSource source = (MediaSource) obj;
				PooledMediaSet events = (PooledMediaSet) obj2;
				Intrinsics.checkNotNullParameter(source, "p0");
				Intrinsics.checkNotNullParameter(events, "p1");
				MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) obj3;
				mediaManagerImpl.getClass();
				// Keys and items are parallel lists: items.get(i) is the info for keys.get(i), or
				// null when it has to be looked up.
				PlainList plainList = events.keys;
				StringFormatter.beginCountSection(plainList.size(), "MM add media (", ")", "sectionName");
				try {
					ArrayList arrayList = events.items;
					int size = plainList.size();
					for (int i2 = 0; i2 < size; i2++) {
						MediaKey addedKey = (MediaKey) plainList.get(i2);
						MediaInfo2 mediaInfo27 = (MediaInfo2) arrayList.get(i2);
						if (mediaInfo27 == null) {
							// A null item is loaded from the source by the key's media id; this
							// may still give null.
							mediaInfo27 = source.getMediaInfo(addedKey.mediaId);
						}
						if (mediaInfo27 != null) {
							String str4 = LogConfig.TAG;
							mediaManagerImpl.getComponentName();
							// Removes every request waiting on this key, so each one is completed
							// at most once by this batch.
							ArrayList arrayList2 = (ArrayList) mediaManagerImpl.pendingMediaRequests.remove(addedKey);
							if (arrayList2 != null) {
								Iterator it = arrayList2.iterator();
								Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
								while (it.hasNext()) {
									Object next = it.next();
									Intrinsics.checkNotNullExpressionValue(next, "next(...)");
									TaskContext taskContext = (TaskContext) next;
									// Cancelled requests are skipped, and the rest receive the
									// resolved info.
									if (!TaskExtensionsKt.isCancelRequested(taskContext)) {
										TaskExtensionsKt.completeOrThrow(taskContext, mediaInfo27);
									}
								}
							}
							// Added media are kept in handledMediaKeys, which drives the refresh
							// check after the loop.
							mediaManagerImpl.handledMediaKeys.put(addedKey, mediaInfo27);
						} else {
							String str5 = LogConfig.TAG;
							String strGalleryTag = TaskUtils.galleryTag(mediaManagerImpl.getComponentName());
							String strConcat = "onMediaAddedToMediaSource, information of media ".concat(addedKey + " is not presented");
							if (strConcat == null || (str5 = strConcat.toString()) == null) {
								str5 = "null";
							}
							// Priority 5 is Log.WARN; the key is skipped and the loop goes on with
							// the next one.
							Log.println(5, strGalleryTag, str5);
						}
					}
					String str6 = "MM EVENT_MEDIA_ADDED (" + plainList.size() + ")";
					Intrinsics.checkNotNullParameter(str6, "sectionName");
					Trace.beginSection(str6);
					// The event is posted once, after every key has been handled, so listeners see
					// maps that are already updated; the inner finally closes its own trace
					// section even if posting throws.
					try {
						MediaSourceConstants mediaEvents = MediaEvents.INSTANCE;
						mediaEvents.getClass();
						mediaManagerImpl.postEvent(MediaSourceConstants.mediaAddedEvent, events);
					} finally {
						Trace.endSection();
					}
				} finally {
					Trace.endSection();
				}
				// Only a non-empty handledMediaKeys triggers the refresh.
				if (!mediaManagerImpl.handledMediaKeys.isEmpty()) {
					mediaManagerImpl.sceneRefreshLazy.requestRefresh(-1L);
				}
				return unit;
			default:
				MediaSource source2 = (MediaSource) obj;
				// The second argument must be a MediaBatchUpdate, or the cast throws
				// ClassCastException.
				PooledMediaSet events2 = (MediaBatchUpdate) obj2;
				Intrinsics.checkNotNullParameter(source2, "p0");
				Intrinsics.checkNotNullParameter(events2, "p1");
				MediaManagerImpl mediaManagerImpl2 = (MediaManagerImpl) obj3;
				mediaManagerImpl2.getClass();
				PlainList plainList2 = events2.keys;
				StringFormatter.beginCountSection(plainList2.size(), "MM update media (", ")", "sectionName");
				try {
					ArrayList arrayList3 = events2.items;
					int size2 = plainList2.size();
					for (int i3 = 0; i3 < size2; i3++) {
						MediaKey mediaKey = (MediaKey) plainList2.get(i3);
						MediaInfo2 mediaInfo28 = (MediaInfo2) arrayList3.get(i3);
						if (mediaInfo28 == null) {
							mediaInfo28 = source2.getMediaInfo(mediaKey.mediaId);
						}
						if (mediaInfo28 != null) {
							String str8 = LogConfig.TAG;
							mediaManagerImpl2.getComponentName();
							ArrayList arrayList4 = (ArrayList) mediaManagerImpl2.pendingMediaRequests.remove(mediaKey);
							if (arrayList4 != null) {
								Iterator it2 = arrayList4.iterator();
								Intrinsics.checkNotNullExpressionValue(it2, "iterator(...)");
								while (it2.hasNext()) {
									Object next2 = it2.next();
									Intrinsics.checkNotNullExpressionValue(next2, "next(...)");
									TaskContext taskContext2 = (TaskContext) next2;
									if (!TaskExtensionsKt.isCancelRequested(taskContext2)) {
										TaskExtensionsKt.completeOrThrow(taskContext2, mediaInfo28);
									}
								}
							}
							HashMap map = mediaManagerImpl2.handledMediaKeys;
							// A key still in handledMediaKeys from an add keeps its place there
							// with the newer info. Any other updated key goes to sortedMediaSets.
							if (map.remove(mediaKey) != null) {
								map.put(mediaKey, mediaInfo28);
							} else {
								mediaManagerImpl2.sortedMediaSets.put(mediaKey, mediaInfo28);
							}
						} else {
							String str9 = LogConfig.TAG;
							String strGalleryTag2 = TaskUtils.galleryTag(mediaManagerImpl2.getComponentName());
							String strConcat2 = "onMediaUpdatedInMediaSource, information of media ".concat(mediaKey + " is not presented");
							if (strConcat2 == null || (str9 = strConcat2.toString()) == null) {
								str9 = "null";
							}
							Log.println(5, strGalleryTag2, str9);
						}
					}
					String str10 = "MM EVENT_MEDIA_UPDATED (" + plainList2.size() + ")";
					Intrinsics.checkNotNullParameter(str10, "sectionName");
					Trace.beginSection(str10);
					try {
						MediaSourceConstants mediaEvents2 = MediaEvents.INSTANCE;
						mediaEvents2.getClass();
						mediaManagerImpl2.postEvent(MediaSourceConstants.mediaUpdatedEvent, events2);
					} finally {
						Trace.endSection();
					}
				} finally {
					Trace.endSection();
				}
				// This path checks sortedMediaSets, not handledMediaKeys, when it decides whether
				// to refresh.
				if (!mediaManagerImpl2.sortedMediaSets.isEmpty()) {
					mediaManagerImpl2.sceneRefreshLazy.requestRefresh(-1L);
				}
				return unit;
		}
	}
}
