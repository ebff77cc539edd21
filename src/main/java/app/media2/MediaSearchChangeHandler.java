/*
 * Keeps a search data provider's per-media indexes in step with batches of media changes. Each
 * batch carries parallel lists of keys and infos. For every key the handler updates
 * provider.pendingMedia, to which only plain media are added here, and provider.mediaByType, an
 * array of maps indexed by Type ordinal. Those maps are created lazily, and one media item may sit
 * under several types. When a removal leaves a type map empty, provider.onTypeEmptied is told
 * which type emptied. Each batch runs inside a trace section that is closed in a finally block,
 * and add and update batches end with scheduleDispatch.
 */
package app.media2;

import android.util.Log;

import app.collection.PlainList;
import app.util.TypeHolderCache;

import com.taltato.gallery.media.MediaSearchDataProvider;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Updates the search data of a {@link MediaSearchDataProvider} when media are added (type 0),
 * removed (type 1) or updated (any other type).
 */
public final class MediaSearchChangeHandler implements Function2 {
    /**
     * Chooses the branch. 0 handles additions and 1 handles removals, both with a PooledMediaSet
     * event; any other value handles updates with a MediaBatchUpdate event.
     */
    public final int type;
    public final MediaSearchDataProvider provider;

    public MediaSearchChangeHandler(MediaSearchDataProvider provider, int type) {
        this.type = type;
        this.provider = provider;
    }

    @Override
    public final Object invoke(Object unused, Object event) {
        MediaSearchDataProvider provider = this.provider;
        switch (type) {
            case 0: {
                Intrinsics.checkNotNullParameter(unused, "<unused var>");
                Intrinsics.checkNotNullParameter(event, "e");
                // Parallel to keys. A null entry means the event did not supply that media's info.
                ArrayList collection = ((PooledMediaSet) event).items;
                MediaEvents mediaEvents = (MediaEvents) provider.mediaObserver.getValue();
                HashMap mediaByType = provider.pendingMedia;
                HashMap[] typeMedia = provider.mediaByType;
                PlainList plainList = ((PooledMediaSet) event).keys;
                // Opens a trace section sized by the batch count. The finally block closes it, so
                // an exception inside the loop cannot leave it open.
                app.util.StringFormatter.beginCountSection(plainList.size(), "MSDP add media [", "]", "sectionName");
                try {
                    for (int i = 0; i < plainList.size(); i++) {
                        MediaKey mediaKey = (MediaKey) plainList.get(i);
                        app.media2.MediaInfo2 mediaInfo = (app.media2.MediaInfo2) collection.get(i);
                        if (mediaInfo == null) {
                            // Falls back to a lookup through the media observer, which must be a
                            // MediaManagerImpl for this cast to succeed.
                            mediaInfo = ((com.taltato.gallery.media.MediaManagerImpl) mediaEvents).getMediaInfo(mediaKey);
                        }
                        if (mediaInfo != null) {
                            // Only plain media go into pendingMedia, but every found media item is
                            // still tested against each type below.
                            if (app.media2.MediaInfoHelper.isPlainMedia(mediaInfo)) {
                                mediaByType.put(mediaKey, mediaInfo);
                            }
                            // A media item may match several types and is stored in each matching
                            // map. A map is created on the first match, so a null slot means no
                            // media of that type has been added yet.
                            for (Type type : Type.ENTRIES) {
                                if (com.taltato.gallery.media.MediaSearchDataProvider.matchesMediaType(type, mediaInfo)) {
                                    HashMap slotMedia = typeMedia[type.ordinal()];
                                    if (slotMedia == null) {
                                        slotMedia = new HashMap();
                                        typeMedia[type.ordinal()] = slotMedia;
                                    }
                                    slotMedia.put(mediaKey, mediaInfo);
                                }
                            }
                        } else {
                            String tag = app.collection.LogConfig.TAG;
                            String galleryTag = app.collection.TaskUtils.galleryTag(provider.getComponentName());
                            String message = "onMediaAdded, media " + mediaKey + " not found";
                            // Unknown media is logged at priority 6 (ERROR) and skipped, and no
                            // map is touched for it.
                            Log.println(6, galleryTag, message == null ? "null" : message.toString());
                        }
                    }
                } finally {
                    android.os.Trace.endSection();
                }
                // Dispatch is scheduled once per batch, after every key has been applied.
                provider.scheduleDispatch();
                return Unit.INSTANCE;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(unused, "<unused var>");
                Intrinsics.checkNotNullParameter(event, "e");
                ArrayList collection2 = ((PooledMediaSet) event).items;
                HashMap mediaByType2 = provider.pendingMedia;
                PlainList plainList2 = ((PooledMediaSet) event).keys;
                app.util.StringFormatter.beginCountSection(plainList2.size(), "MSDP remove media [", "]", "sectionName");
                try {
                    for (int i = 0; i < plainList2.size(); i++) {
                        MediaKey mediaKey = (MediaKey) plainList2.get(i);
                        app.media2.MediaInfo2 item = (app.media2.MediaInfo2) collection2.get(i);
                        // The key leaves pendingMedia whether or not its info is known.
                        mediaByType2.remove(mediaKey);
                        if (item == null) {
                            // Without an info the provider drops the media by key. With an info,
                            // only plain media are passed to removeMediaInfo, matching the add
                            // branch, which indexes only plain media in pendingMedia.
                            provider.removeMediaByKey(mediaKey);
                        } else {
                            if (app.media2.MediaInfoHelper.isPlainMedia(item)) {
                                provider.removeMediaInfo(item);
                            }
                        }
                        HashMap[] typeMedia = provider.mediaByType;
                        if (item != null) {
                            for (Type type2 : Type.ENTRIES) {
                                if (com.taltato.gallery.media.MediaSearchDataProvider.matchesMediaType(type2, item)) {
                                    HashMap slotMedia2 = typeMedia[type2.ordinal()];
                                    // onTypeEmptied fires only when this removal took the last
                                    // entry: the map exists, it held the key, and it is now empty.
                                    // Example: if the map is {k1}, removing k1 empties it and
                                    // notifies; removing an absent k2 makes no call.
                                    if (slotMedia2 != null && slotMedia2.remove(mediaKey) != null && slotMedia2.isEmpty()) {
                                        SlotHolder[] slots = SlotHolder.slots;
                                        provider.onTypeEmptied(com.taltato.gallery.media.MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, TypeHolderCache.getOrCreateTypeHolder(type2));
                                    }
                                }
                            }
                        } else {
                            // Without the removed media's info, drop the key from every type.
                            for (int slot = 0; slot < typeMedia.length; slot++) {
                                HashMap slotMedia = typeMedia[slot];
                                app.media2.MediaInfo2 info = slotMedia != null ? (app.media2.MediaInfo2) slotMedia.remove(mediaKey) : null;
                                // A non-null info means the key was present in this slot. The type
                                // is reported only if the slot became empty as a result.
                                if (info != null) {
                                    if (slotMedia.isEmpty()) {
                                        SlotHolder[] slots = SlotHolder.slots;
                                        provider.onTypeEmptied(com.taltato.gallery.media.MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, TypeHolderCache.getOrCreateTypeHolder(Type.ENTRIES.get(slot)));
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    android.os.Trace.endSection();
                }
                // Unlike the add and update branches, this branch returns without calling
                // scheduleDispatch.
                return Unit.INSTANCE;
            }
            default: {
                Intrinsics.checkNotNullParameter(unused, "<unused var>");
                Intrinsics.checkNotNullParameter(event, "e");
                // previousItems, items and keys are parallel lists. A null previous item means the
                // previous info is unknown.
                ArrayList oldMediaList = ((MediaBatchUpdate) event).previousItems;
                ArrayList newMediaList = ((MediaBatchUpdate) event).items;
                MediaEvents mediaEvents2 = (MediaEvents) provider.mediaObserver.getValue();
                HashMap mediaByType3 = provider.pendingMedia;
                HashMap[] typeMedia2 = provider.mediaByType;
                PlainList keyList = ((MediaBatchUpdate) event).keys;
                app.util.StringFormatter.beginCountSection(keyList.size(), "MSDP update media [", "]", "sectionName");
                try {
                    for (int i = 0; i < keyList.size(); i++) {
                        MediaKey mediaKey = (MediaKey) keyList.get(i);
                        app.media2.MediaInfo2 oldMedia = (app.media2.MediaInfo2) oldMediaList.get(i);
                        app.media2.MediaInfo2 newMedia = (app.media2.MediaInfo2) newMediaList.get(i);
                        // As when adding, a missing new info is looked up through the media
                        // observer.
                        if (newMedia == null) {
                            newMedia = ((com.taltato.gallery.media.MediaManagerImpl) mediaEvents2).getMediaInfo(mediaKey);
                        }
                        if (newMedia != null) {
                            // The old entry is cleared first: by key when the old info is unknown,
                            // through removeMediaInfo when the old media was plain. pendingMedia
                            // is then set or cleared according to whether the new media is plain.
                            if (oldMedia == null) {
                                provider.removeMediaByKey(mediaKey);
                            } else if (app.media2.MediaInfoHelper.isPlainMedia(oldMedia)) {
                                provider.removeMediaInfo(oldMedia);
                            }
                            if (app.media2.MediaInfoHelper.isPlainMedia(newMedia)) {
                                mediaByType3.put(mediaKey, newMedia);
                            } else {
                                mediaByType3.remove(mediaKey);
                            }
                            // With the old info known, each type compares before and after. Not
                            // matched to matched adds the media; matched to matched overwrites it
                            // with the new info; matched to not matched removes it and may report
                            // the type as emptied; neither changes nothing. Example: media that
                            // was an image and now matches video leaves the image map and joins
                            // the video map.
                            if (oldMedia != null) {
                                for (Type type3 : Type.ENTRIES) {
                                    boolean matchedBefore = com.taltato.gallery.media.MediaSearchDataProvider.matchesMediaType(type3, oldMedia);
                                    boolean matchesNow = com.taltato.gallery.media.MediaSearchDataProvider.matchesMediaType(type3, newMedia);
                                    if (!matchedBefore) {
                                        if (matchesNow) {
                                            HashMap slotMedia3 = typeMedia2[type3.ordinal()];
                                            if (slotMedia3 == null) {
                                                slotMedia3 = new HashMap();
                                                typeMedia2[type3.ordinal()] = slotMedia3;
                                            }
                                            slotMedia3.put(mediaKey, newMedia);
                                        }
                                    } else if (matchesNow) {
                                        HashMap slotMedia4 = typeMedia2[type3.ordinal()];
                                        if (slotMedia4 == null) {
                                            slotMedia4 = new HashMap();
                                            typeMedia2[type3.ordinal()] = slotMedia4;
                                        }
                                        slotMedia4.put(mediaKey, newMedia);
                                    } else {
                                        HashMap slotMedia5 = typeMedia2[type3.ordinal()];
                                        if (slotMedia5 != null && slotMedia5.remove(mediaKey) != null && slotMedia5.isEmpty()) {
                                            SlotHolder[] slots2 = SlotHolder.slots;
                                            provider.onTypeEmptied(com.taltato.gallery.media.MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, TypeHolderCache.getOrCreateTypeHolder(type3));
                                        }
                                    }
                                }
                            } else {
                                // With the old info unknown, the key is purged from every slot and
                                // then re-added under each type the new info matches. A slot
                                // holding only this key is reported as emptied even if the same
                                // media is put back into it just after.
                                for (int slot = 0; slot < typeMedia2.length; slot++) {
                                    HashMap slotMedia = typeMedia2[slot];
                                    app.media2.MediaInfo2 info = slotMedia != null ? (app.media2.MediaInfo2) slotMedia.remove(mediaKey) : null;
                                    if (info != null) {
                                        if (slotMedia.isEmpty()) {
                                            SlotHolder[] slots3 = SlotHolder.slots;
                                            provider.onTypeEmptied(com.taltato.gallery.media.MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, TypeHolderCache.getOrCreateTypeHolder(Type.ENTRIES.get(slot)));
                                        }
                                    }
                                }
                                for (Type type4 : Type.ENTRIES) {
                                    if (com.taltato.gallery.media.MediaSearchDataProvider.matchesMediaType(type4, newMedia)) {
                                        HashMap slotMedia6 = typeMedia2[type4.ordinal()];
                                        if (slotMedia6 == null) {
                                            slotMedia6 = new HashMap();
                                            typeMedia2[type4.ordinal()] = slotMedia6;
                                        }
                                        slotMedia6.put(mediaKey, newMedia);
                                    }
                                }
                            }
                        } else {
                            String tag2 = app.collection.LogConfig.TAG;
                            String galleryTag2 = app.collection.TaskUtils.galleryTag(provider.getComponentName());
                            // When the media cannot be found even through the lookup, it is
                            // treated as gone: the key is dropped from pendingMedia, from the
                            // provider and from every type map.
                            String message2 = "onMediaUpdated, media " + mediaKey + " not found";
                            Log.println(6, galleryTag2, message2 == null ? "null" : message2.toString());
                            mediaByType3.remove(mediaKey);
                            provider.removeMediaByKey(mediaKey);
                            for (int slot = 0; slot < typeMedia2.length; slot++) {
                                HashMap slotMedia = typeMedia2[slot];
                                app.media2.MediaInfo2 info = slotMedia != null ? (app.media2.MediaInfo2) slotMedia.remove(mediaKey) : null;
                                if (info != null) {
                                    if (slotMedia.isEmpty()) {
                                        SlotHolder[] slots4 = SlotHolder.slots;
                                        provider.onTypeEmptied(com.taltato.gallery.media.MediaSearchDataProvider.MEDIA_TYPE_WITH_MEDIA_REMOVED, TypeHolderCache.getOrCreateTypeHolder(Type.ENTRIES.get(slot)));
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    android.os.Trace.endSection();
                }
                // As in the add branch, one dispatch is scheduled for the whole batch.
                provider.scheduleDispatch();
                return Unit.INSTANCE;
            }
        }
    }
}
