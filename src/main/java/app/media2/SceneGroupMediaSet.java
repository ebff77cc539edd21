/*
 * Keeps a media set for one SceneGroup. Every media passed in goes into a sorted MediaList of
 * bookmarks, and the set's details carry a title from the scene manager plus up to three preview
 * items. Those first three items are saved as JSON records under "bmk" and restored into
 * bookmarkOrder. getDetails uses bookmarkOrder instead of the live list while usingCachedState
 * holds. computeRelevance scores a media by how many of its scenes belong to this group.
 */
package app.media2;

import app.collection.ChangeKeys;
import app.collection.MediaList;
import app.core.EntryEventHandler;
import app.core.LazyComponent;
import app.gallery.filter.SortComparator;
import app.util.JsonConversionsKt;
import app.util.MediaMetadataReader;
import app.util.SceneManagerHelper;
import com.taltato.gallery.media.MediaSetType;
import com.taltato.gallery.media.SceneManagerImpl;
import kotlin.ranges.IntRange;
import kotlin.collections.CollectionsKt;
import app.protobuf.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SceneGroupMediaSet extends MediaSet2 {
    /**
     * There is one slot per SceneGroup entry, indexed by ordinal.
     */
    public static final MediaSetKey[] sceneGroupCache = new MediaSetKey[SceneGroup.ENTRIES.size()];

    public final SceneGroup sceneGroup;

    public final ArrayList pendingUris;

    public final MediaList bookmarks;

    public ArrayList bookmarkOrder;

    public final LazyComponent sceneManager;

    public final HashSet matchedFaces;

    // Keys are created once per scene group and reused.
    private static MediaSetKey sceneGroupKey(MediaEvents mediaManager, SceneGroup sceneGroup) {
        Preconditions.g(mediaManager, "mediaManager");
        Preconditions.g(sceneGroup, "sceneGroup");
        MediaSetKey key = sceneGroupCache[sceneGroup.ordinal()];
        // The first call for a group builds a key from the SCENE_GROUP type and the group's name
        // and stores it in the slot.
        if (key == null) {
            key = new MediaSetKey(MediaSetType.SCENE_GROUP, sceneGroup.toString());
            sceneGroupCache[sceneGroup.ordinal()] = key;
        }
        return key;
    }

    public SceneGroupMediaSet(MediaEvents mediaManager, SceneGroup sceneGroup) {
        super(mediaManager, sceneGroupKey(mediaManager, sceneGroup));
        this.sceneGroup = sceneGroup;
        this.pendingUris = new ArrayList();
        // Bookmarks are kept in the order set by SortComparator kind 4 bound to this set, and
        // change events go to EntryEventHandler kind 7.
        MediaList list = new MediaList(new SortComparator(4, this));
        list.addHandler(ChangeKeys.CHANGED_KEY, new EntryEventHandler(7, this));
        this.bookmarks = list;
        this.sceneManager = new LazyComponent(mediaManager, SceneEventsRegistry.class, null);
        this.matchedFaces = new HashSet();
    }

    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // Every media is accepted; mediaInfo is only checked for null.
        return true;
    }

    @Override
    public final void onMediaAdded(MediaInfo2 mediaInfo) {
        this.bookmarks.add(mediaInfo);
    }

    @Override
    public final void onMediaRemoved(MediaInfo2 mediaInfo) {
        this.bookmarks.remove(mediaInfo);
    }

    @Override
    public final void onMediaUpdated(MediaInfo2 oldInfo, MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        // An update for media not yet in the list adds it instead.
        if (!this.bookmarks.replace(oldInfo, mediaInfo, false)) {
            this.bookmarks.add(mediaInfo);
        }
    }

    @Override
    public final MediaSet getDetails() {
        MediaSet super_details = super.getDetails();
        SceneGroup sceneGroup = this.sceneGroup;
        Preconditions.g(sceneGroup, "sceneGroup");
        SceneGroupKey key = new SceneGroupKey(super_details);
        key.items = CollectionsKt.emptyList();
        key.sceneGroup = sceneGroup;
        // This fills pendingUris with labels for the group, and its first entry becomes the title
        // below, so get(0) needs at least one entry or it throws IndexOutOfBoundsException.
        SceneManagerHelper.collectLabelsForScene((SceneEventsRegistry) this.sceneManager.getValue(), sceneGroup, this.pendingUris);
        if (this.usingCachedState) {
            ArrayList list = this.bookmarkOrder;
            // When cached state is in use but nothing was restored, items stays the empty list.
            if (list != null) {
                key.items = list;
            }
        } else {
            List bookmarks;
            // IntRange(0, 2) is inclusive, so slice takes three items: a list of 5 yields items 0
            // to 2, and a list of 2 is copied whole.
            if (this.bookmarks.items.size() > 3) {
                bookmarks = CollectionsKt.slice(this.bookmarks, new IntRange(0, 2));
            } else {
                bookmarks = new ArrayList(this.bookmarks);
            }
            key.items = bookmarks;
        }
        key.setTitle((String)this.pendingUris.get(0));
        return key;
    }

    @Override
    public final void saveCachedState(JSONObject details) {
        try {
            super.saveCachedState(details);
            details.put("sgrp", this.sceneGroup.toString());
            // The save reads whichever list getDetails would read, so saving while cached state is
            // in use writes the restored order back out.
            List items = this.usingCachedState ? this.bookmarkOrder : this.bookmarks.items;
            if (items != null && !items.isEmpty()) {
                JSONArray array = new JSONArray();
                // At most three records are written, and records that createRecord returns as null
                // are skipped, so the array may be shorter. An empty or null list writes no "bmk"
                // key.
                int infoIndex = Math.min(3, items.size());
                for (int i = 0; i < infoIndex; i += 1) {
                    MediaInfoRecord record = MediaMetadataReader.createRecord((MediaInfo2)items.get(i));
                    if (record != null) {
                        array.put(record.toJson());
                    }
                }
                details.put("bmk", array);
            }
        }
        catch (Throwable t) {
            // put can throw the checked JSONException, which is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void restoreState(JSONObject state) {
        Preconditions.g(state, "state");
        super.restoreState(state);
        JSONArray optJSONArray = state.optJSONArray("bmk");
        // Without a "bmk" array, bookmarkOrder keeps its previous value.
        if (optJSONArray != null) {
            ArrayList list = new ArrayList();
            int startIndex = optJSONArray.length();
            for (int i = 0; i < startIndex; i += 1) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                Preconditions.f(optJSONObject, "optJSONObject(...)");
                Object restored = JsonConversionsKt.fromJson(optJSONObject, null);
                // Entries that do not convert to a MediaInfo2 are dropped, so the list can hold
                // fewer items than the array.
                if (!(restored instanceof MediaInfo2)) {
                    restored = null;
                }
                if (restored != null) {
                    list.add(restored);
                }
            }
            this.bookmarkOrder = list;
        }
    }

    @Override
    public final void onStateReset() {
        // Clearing the restored order makes getDetails fall back to empty items if cached state is
        // still in use.
        this.bookmarkOrder = null;
    }

    // Share of the media's scenes that belong to this group (weight 0.8), plus 0.2 when isLocal() holds.
    public final float computeRelevance(MediaInfo2 mediaInfo) {
        // The media's scenes are collected into matchedFaces, and when this call returns false the
        // score is 0.
        boolean collected = ((SceneManagerImpl) this.sceneManager.getValue()).collectScenes(mediaInfo, this.matchedFaces, 0L);
        float relevance;
        if (collected) {
            int matchedRule = 0;
            Iterator iterator = this.matchedFaces.iterator();
            Preconditions.f(iterator, "iterator(...)");
            while (iterator.hasNext()) {
                Object cluster = iterator.next();
                Preconditions.f(cluster, "next(...)");
                Scene scene = (Scene)cluster;
                if (this.sceneGroup.scenes.contains(scene)) {
                    matchedRule += 1;
                }
            }
            // For example, 4 collected scenes of which 3 are in this group give 3/4 × 0.8 = 0.6,
            // and 0.8 for a local media.
            relevance = (float)matchedRule / (float)this.matchedFaces.size() * 0.8F;
            if (mediaInfo.isLocal()) {
                relevance += 0.2F;
            }
            else {
                relevance += 0.0F;
            }
        } else {
            relevance = 0.0F;
        }
        return relevance;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
