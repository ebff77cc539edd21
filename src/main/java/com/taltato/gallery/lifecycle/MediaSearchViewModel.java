package com.taltato.gallery.lifecycle;

import android.icu.util.Calendar;
import android.location.Address;
import android.util.Log;
import android.util.SparseArray;

import app.collection.ChangeKeys;
import app.collection.MediaList;
import app.collection.PlainList;
import app.collection.PooledEntry;
import app.collection.TaskUtils;
import app.collection.ValidatedList;
import app.core.LazyComponent;
import app.event.AppPrefs;
import app.gallery.filter.FaceGroupSuggestion;
import app.gallery.filter.GalleryLambda;
import app.gallery.filter.KeywordSuggestion;
import app.gallery.filter.KeywordSuggestionLambda;
import app.gallery.filter.MediaSearchSubscriber;
import app.gallery.filter.MediaSearchUpdateHandler;
import app.gallery.filter.SearchIndex;
import app.gallery.filter.SearchMatchPredicate;
import app.gallery.filter.SearchMediaSetCopy;
import app.gallery.filter.SearchTask;
import app.gallery.filter.ViewModelObserver;
import app.location.LocationAddresses;
import app.location.LocationManager;
import app.media2.FaceGroupItem;
import app.media2.FaceManager;
import app.media2.MediaComparator;
import app.media2.SortKey;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.ReadOnlyList;
import app.media2.SceneEventsRegistry;
import app.media2.SceneUtils;
import app.media2.SortOrder;
import app.property.PropertyKey;
import app.protobuf.ObjectPools;
import app.protobuf.Preconditions;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.ScheduledRunnable;
import app.task.Task;

import com.taltato.gallery.location.LocationManagerImpl;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.SceneManagerImpl;
import com.taltato.gallery.media.MediaSearchDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * View-model of the search screen: the keywords typed so far, the suggestions shown before any
 * keyword (face groups, places, scenes, year-months and media types), the keyword suggestions for
 * the text being typed, and the media matching the keywords as a media list.
 */
public final class MediaSearchViewModel extends MediaGridViewModel {
    /**
     * Event raised when the keywords, or the data they are matched against, changed.
     */
    public static final AppPrefs keywordsBaseChangedKey = new AppPrefs(MediaSearchViewModel.class, "KeywordsBaseChanged");
    /**
     * Property for whether no more keyword can be added.
     */
    public static final PropertyKey maxKeywordCountReached = new PropertyKey(MediaSearchViewModel.class, "MaxKeywordCountReached", Boolean.FALSE, 48);
    /**
     * Property for whether a search is running.
     */
    public static final PropertyKey searchingMedia = new PropertyKey(MediaSearchViewModel.class, "SearchingMedia", Boolean.FALSE, 48);
    /**
     * Property for the number of media found.
     */
    public static final PropertyKey resultMediaCount = new PropertyKey(MediaSearchViewModel.class, "ResultMediaCount", 0, 48);

    /**
     * Most keywords that can be combined in one search.
     */
    public static final int MAX_KEYWORD_COUNT = 5;
    /**
     * Number of source media searched in one step before the handler gets a turn again.
     */
    public static final int SEARCH_CHUNK_SIZE = 256;

    /**
     * Face groups with more media first, then by name.
     */
    public static final Comparator FACE_GROUP_ORDER = (first, second) -> {
        FaceGroupItem group1 = (FaceGroupItem) first;
        FaceGroupItem group2 = (FaceGroupItem) second;
        // group2 comes first, so larger counts sort first: a group with 10 media comes before one
        // with 3.
        int order = Integer.compare(group2.getMediaCount(), group1.getMediaCount());
        // Equal counts fall back to String order, which is case-sensitive.
        return order != 0 ? order : group1.getName().compareTo(group2.getName());
    };
    /**
     * Place names with more media first; entries are (name, count).
     */
    public static final Comparator LOCATION_ORDER = (first, second) -> compareCounts((PooledEntry) first, (PooledEntry) second);
    /**
     * Scenes with more media first; entries are (scene, count).
     */
    public static final Comparator SCENE_ORDER = (first, second) -> compareCounts((PooledEntry) first, (PooledEntry) second);
    /**
     * Year-months with more media first, the later month first among equal counts; entries are
     * (year << 4 | month, count).
     */
    public static final Comparator YEAR_MONTH_ORDER = (first, second) -> {
        int order = compareCounts((PooledEntry) first, (PooledEntry) second);
        if (order != 0) {
            return order;
        }
        // Larger keys come first. 2020 March is 2020 << 4 | 3 = 32323 and 2019 December is 32304 +
        // 12 = 32316, so March 2020 comes first. Months fit in the low 4 bits and never reach the
        // year.
        return Integer.compare(((Number) ((PooledEntry) second).getKey()).intValue(), ((Number) ((PooledEntry) first).getKey()).intValue());
    };

    // Keywords, in the order typed.
    public final ValidatedList keywords = new ValidatedList();
    // Suggestions (Suggestion items) for the results' keyword strip; no code of the program fills it.
    public final ValidatedList suggestedKeywords = new ValidatedList();
    // Suggestions shown before any keyword: the first list holds the picked face groups, places,
    // scenes and year-months, the second one more places, scenes, year-months and a media type.
    public final ValidatedList faceSuggestions = new ValidatedList();
    public final ValidatedList locationSuggestions = new ValidatedList();
    // Media found by the current search.
    public final MediaList resultMediaList = new MediaList((first, second) -> this.lastResultSortOrder.compare(first, second));

    // Components the search reads from.
    public final LazyComponent locationManager = new LazyComponent(LocationManager.class, false, null);
    public final LazyComponent sceneManager = new LazyComponent(SceneEventsRegistry.class, false, null);
    public final LazyComponent dataProvider = new LazyComponent(MediaSearchDataProvider.class, false, null);
    public final LazyComponent faceManager = new LazyComponent(FaceManager.class, false, null);

    // Face groups by group ID; the suggestions read the same map as faceGroups.
    public final SparseArray faceGroupMediaSets = new SparseArray();
    /**
     * This is the same SparseArray object, so a change made through either name is seen through
     * both.
     */
    public final SparseArray faceGroups = this.faceGroupMediaSets;
    // Titles of the year sections by year; -1 holds the title of the current year.
    public final SparseArray sectionTitles = new SparseArray();
    // IDs of the album-like media sets by key.
    public final HashMap mediaSetItems = new HashMap();

    // Per-media data collected for matching, each map behind its own lock.
    public final OwnerTrackingLock addressLock = new OwnerTrackingLock();
    public final HashMap mediaAddresses = new HashMap();
    public final OwnerTrackingLock keywordLock = new OwnerTrackingLock();
    public final HashMap mediaKeywordLists = new HashMap();
    public final OwnerTrackingLock groupLock = new OwnerTrackingLock();
    public final HashMap mediaGroupSets = new HashMap();

    // All media the search runs over, and the ones already seen.
    public ReadOnlyList sourceMediaList;
    public final HashSet knownMedia = new HashSet();
    // Media taken out by the first half of a replacement, handed to the second half.
    public PlainList pendingMediaKeys;
    // Media accepted by the search but waiting for data, with their match keys.
    public final HashMap pendingSearchMedia = new HashMap();
    // Search running or last finished, null when there are no keywords.
    public SearchIndex currentSearch;
    // Order of the results of the last search started, the order of the grid's source list.
    public MediaComparator lastResultSortOrder = MediaComparator.DEFAULT_SORT;
    // Media counts per month (index 0 to 11), filled by YearCountUpdater during one counting pass.
    public final int[] monthCounts = new int[12];

    public final Calendar calendar = Calendar.getInstance();
    // Scratch space of the suggestion update: place and scene names selected, media of one entry.
    public final HashSet locationQueryOptions = new HashSet();
    public final HashSet sceneQueryOptions = new HashSet();
    public final PlainList mediaInfoBuffer = new PlainList();
    /**
     * Set only in onCleared; searchChunk checks it so that posted chunks stop.
     */
    public boolean released;

    public final ScheduledRunnable keywordsCommitter = new ScheduledRunnable(this, new SearchTask(this, 0));
    public final ScheduledRunnable sectionRefresher = new ScheduledRunnable(this, new SearchTask(this, 1));
    public final ScheduledRunnable suggestionsUpdater = new ScheduledRunnable(this, new SearchTask(this, 2));

    public MediaSearchViewModel() {
        // Source media: everything the media manager lists, newest first unless changed.
        MediaManagerImpl manager = (MediaManagerImpl) getMediaManager();
        // The source list's order is fixed when it is opened here. Later sort changes only rerun
        // the search (onPropertyChanged); they do not reopen this list.
        SortKey sortKey = (SortKey) getProperty(MediaGridViewModel.mediaSortKeyKey);
        SortOrder sortDirection = (SortOrder) getProperty(MediaGridViewModel.mediaSortDirectionKey);
        this.sourceMediaList = manager.openMediaInfoList(MediaSetKey.ALL, sortKey, sortDirection);
        addSubscription(this.sourceMediaList.observe(ChangeKeys.CHANGED_KEY, new MediaSearchUpdateHandler(this, 3)));
        addSubscription(this.resultMediaList.observe(ChangeKeys.CHANGED_KEY, new MediaSearchUpdateHandler(this, 8)));
        addSubscription(manager.subscribe(app.media2.MediaSourceConstants.mediaSetAddedEvent, new MediaSearchUpdateHandler(this, 0)));
        addSubscription(manager.subscribe(app.media2.MediaSourceConstants.mediaSetRemovedEvent, new MediaSearchUpdateHandler(this, 1)));
        addSubscription(manager.subscribe(app.media2.MediaSourceConstants.mediaSetUpdatedEvent, new MediaSearchUpdateHandler(this, 2)));
        new MediaSearchSubscriber(this, 0).invoke(this.faceManager.getValue());
        new MediaSearchSubscriber(this, 1).invoke(this.locationManager.getValue());
        new MediaSearchSubscriber(this, 2).invoke(this.dataProvider.getValue());
        new MediaSearchSubscriber(this, 3).invoke(this.sceneManager.getValue());
        // Every media present when the list is opened counts as known; later ones join in
        // onSourceMediaInfoInserted.
        this.knownMedia.addAll(this.sourceMediaList);
        // The sets that exist already (face groups, albums), as ExploreViewModel seeds its lists; later ones come by event.
        for (MediaSetKey key : (java.util.Set<MediaSetKey>) manager.getMediaSetKeys()) {
            // Each named face group posts a suggestion update here; the immediate update below
            // cancels those posts and runs once.
            onMediaSetAdded(key);
        }
        // The grid shows the result list.
        setSourceList(new SearchMediaSetCopy(this));
        // The update runs synchronously, so suggestions exist before the constructor returns.
        updateKeywordSuggestions(true);
    }

    private static int compareCounts(PooledEntry first, PooledEntry second) {
        // Larger counts come first. Equal counts compare as 0, so the order between them is left
        // to the sort.
        return Integer.compare(((Number) second.getValue()).intValue(), ((Number) first.getValue()).intValue());
    }

    /**
     * Keeps one suggestion per keyword, ignoring case; of two, the one with more media stays.
     */
    public static void putKeywordSuggestion(HashMap results, KeywordSuggestion suggestion) {
        // Locale.ROOT keeps the folding the same on every device locale. "Paris" with 12 media and
        // "paris" with 30 share one entry, and the 30 stays. On equal counts the first one put
        // stays.
        String key = suggestion.keyword.toLowerCase(Locale.ROOT);
        KeywordSuggestion existing = (KeywordSuggestion) results.get(key);
        if (existing == null || existing.mediaCount < suggestion.mediaCount) {
            results.put(key, suggestion);
        }
    }

    /**
     * Adds a keyword; blank, repeated keywords and keywords beyond the maximum are refused.
     */
    public final boolean addKeyword(CharSequence keyword) {
        Preconditions.verifyAccess(this);
        // Duplicates are tested on the trimmed text with no case folding, so "Cat" and "cat" are
        // both accepted.
        String text = keyword.toString().trim();
        if (text.isEmpty() || this.keywords.contains(text)) {
            return false;
        }
        // Blank and repeated keywords are refused first, so the property is only raised by a real
        // attempt to add a sixth keyword.
        if (this.keywords.size() >= MAX_KEYWORD_COUNT) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "addKeyword, max keyword count reached");
            setProperty(maxKeywordCountReached, Boolean.TRUE);
            return false;
        }
        this.keywords.add(text);
        onKeywordsChanged();
        return true;
    }

    public final boolean removeKeyword(String keyword) {
        Preconditions.verifyAccess(this);
        // The keyword is not trimmed here, so it must equal the stored text exactly.
        if (!this.keywords.remove(keyword)) {
            return false;
        }
        onKeywordsChanged();
        return true;
    }

    public final void clearKeywords() {
        Preconditions.verifyAccess(this);
        if (this.keywords.isEmpty()) {
            return;
        }
        this.keywords.clear();
        onKeywordsChanged();
    }

    private void onKeywordsChanged() {
        // The flag is recomputed on every change, so a removal brings it back to false.
        setProperty(maxKeywordCountReached, this.keywords.size() >= MAX_KEYWORD_COUNT);
        this.suggestedKeywords.clear();
        // Keywords typed in a row are parsed and searched once.
        this.keywordsCommitter.postIfAbsent(0L);
    }

    /**
     * Rebuilds the suggestions shown before any keyword, now or on the next handler turn.
     */
    public final void updateKeywordSuggestions(boolean immediately) {
        if (immediately) {
            // A posted run is cancelled first so that it does not repeat right after this one.
            this.suggestionsUpdater.cancel();
            this.suggestionsUpdater.runImmediately();
        } else {
            this.suggestionsUpdater.postIfAbsent(0L);
        }
    }

    /**
     * Finds the keyword suggestions for the given text: face group names, scene labels, place names
     * and years whose names match, most media first (the kinds KeywordSuggestion has; year-months
     * and media types are offered only before any keyword).
     */
    public final Task selectInputKeywordsAsync(CharSequence text, CancellationToken cancellationToken) {
        return TaskUtils.callOnHandlerDefault(List.class, getHandler(), (Function0) () -> {
            // Cancellation is checked only once, before any work; a cancel after this point does
            // not stop the loops below.
            cancellationToken.throwIfCancelled();
            HashMap results = new HashMap();
            // An empty or blank text is matched by nothing.
            if (text.toString().trim().isEmpty()) {
                return new ArrayList();
            }
            SearchMatchPredicate matcher = new SearchMatchPredicate(0);
            SparseArray groups = this.faceGroupMediaSets;
            for (int i = 0, count = groups.size(); i < count; i++) {
                FaceGroupItem group = (FaceGroupItem) groups.valueAt(i);
                // Unnamed face groups are never suggested.
                if (group.getName().length() > 0 && (Boolean) matcher.invoke(group.getName(), text)) {
                    putKeywordSuggestion(results, new KeywordSuggestion(ViewModelObserver.FACE_GROUP, group.getName(), group.getMediaCount()));
                }
            }
            // Scene labels with media (the first commit's callback for them), and the place names
            // of every level, as SearchTokens.parsePlaces reads a place keyword.
            SceneUtils.fillSceneGroupsByIndex((SceneEventsRegistry) this.sceneManager.getValue(), new HashMap(), new KeywordSuggestionLambda(matcher, text, results, 0));
            KeywordSuggestionLambda places = new KeywordSuggestionLambda(text, matcher, results);
            LocationAddresses.collectNameCounts((LocationManager) this.locationManager.getValue(), -1, this.locationQueryOptions, (kotlin.jvm.functions.Function2) (name, count) -> places.invoke(-1, name, count));
            MediaSearchDataProvider provider = (MediaSearchDataProvider) this.dataProvider.getValue();
            provider.forEachYearGroup(new GalleryLambda(this, text, results, 0));
            PlainList suggestions = ObjectPools.obtainListFrom(results.values());
            // Sorted by count only; the order among equal counts is not defined, since the entries
            // come from HashMap values.
            Collections.sort(suggestions, (first, second) -> Integer.compare(((KeywordSuggestion) second).mediaCount, ((KeywordSuggestion) first).mediaCount));
            return suggestions;
        });
    }

    /**
     * Stops the running search and drops its results.
     */
    public final void cancelMediaSearch() {
        SearchIndex search = this.currentSearch;
        if (search == null) {
            return;
        }
        Log.println(Log.DEBUG, TaskUtils.galleryTag(getLogTag()), "cancelMediaSearch");
        // The field is cleared before closing, so chunks already posted see a different search and
        // return.
        this.currentSearch = null;
        search.resultCache.cancel();
        search.close();
        this.pendingSearchMedia.clear();
        this.resultMediaList.clear();
        setProperty(searchingMedia, Boolean.FALSE);
    }

    /**
     * Starts searching the source media for the given tokens, one chunk per handler turn.
     */
    public final void startNewMediaSearch(List searchTokens) {
        // The old search is cancelled first, which empties the results and pending media before
        // the new search starts.
        cancelMediaSearch();
        SortKey sortKey = (SortKey) getProperty(MediaGridViewModel.mediaSortKeyKey);
        SortOrder sortDirection = (SortOrder) getProperty(MediaGridViewModel.mediaSortDirectionKey);
        SearchIndex search = new SearchIndex(searchTokens, sortKey, sortDirection);
        this.currentSearch = search;
        // Set before any result is added, so resultMediaList compares with the new search's order.
        this.lastResultSortOrder = search.sortOrder;
        Log.println(Log.DEBUG, TaskUtils.galleryTag(getLogTag()), "startNewMediaSearch, token count: " + searchTokens.size());
        setProperty(searchingMedia, Boolean.TRUE);
        // The first chunk runs in the caller and the rest are posted one per handler turn. With
        // 600 source media: chunk 0 covers 0 to 255 here, then chunk 1 covers 256 to 511 and chunk
        // 2 covers 512 to 599.
        searchChunk(search, 0);
    }

    private void searchChunk(SearchIndex search, int chunkIndex) {
        // Returns when a newer search took over or the view-model was cleared; onCleared nulls
        // sourceMediaList, which is read just below.
        if (this.currentSearch != search || this.released) {
            return;
        }
        List source = this.sourceMediaList;
        int start = chunkIndex * SEARCH_CHUNK_SIZE;
        // The end is clamped to the list size at this turn, so the last chunk may be short. An
        // empty source ends the search on the first call.
        int end = Math.min(source.size(), start + SEARCH_CHUNK_SIZE);
        PlainList matches = new PlainList();
        PlainList matchKeys = new PlainList();
        for (int i = start; i < end; i++) {
            MediaInfo2 media = (MediaInfo2) source.get(i);
            PlainList keys = new PlainList();
            loadSearchData(media);
            if (search.filterMedia(media, keys)) {
                matches.add(media);
                matchKeys.add(keys);
            }
        }
        onMediaSearchChunkCompleted(search, chunkIndex, matches, matchKeys);
        if (end < source.size()) {
            getHandler().post(() -> searchChunk(search, chunkIndex + 1));
        } else if (this.currentSearch == search) {
            // Once done, generation is the number of chunks run: 3 for 600 media.
            search.generation = chunkIndex + 1;
            setProperty(searchingMedia, Boolean.FALSE);
            Log.println(Log.DEBUG, TaskUtils.galleryTag(getLogTag()), "startNewMediaSearch, media found: " + this.resultMediaList.size());
        }
    }

    /**
     * Puts what the filters read about a media into the search maps, once per media: its stored
     * addresses (place and keyword filters), its faces (face-group filters) and its scenes (scene
     * filters). Media without such data get no entry and so match none of those filters.
     */
    private void loadSearchData(MediaInfo2 media) {
        MediaKey key = media.getKey();
        boolean known;
        // The lock is held only around the lookup and the put, never across the fetch from the
        // manager.
        this.addressLock.lock();
        try {
            known = this.mediaAddresses.containsKey(key);
        } finally {
            this.addressLock.unlock();
        }
        if (!known) {
            PlainList addresses = ObjectPools.obtainList();
            // Data is stored only when the fetch succeeds with at least one entry; otherwise the
            // list goes back to the pool. Media without data are therefore fetched again on every
            // search.
            if (((LocationManagerImpl) this.locationManager.getValue()).getAddressesFromMediaExtras(media, addresses) && !addresses.isEmpty()) {
                this.addressLock.lock();
                try {
                    this.mediaAddresses.put(key, addresses);
                } finally {
                    this.addressLock.unlock();
                }
            } else {
                ObjectPools.recycleList(addresses);
            }
        }
        this.keywordLock.lock();
        try {
            known = this.mediaKeywordLists.containsKey(key);
        } finally {
            this.keywordLock.unlock();
        }
        if (!known) {
            PlainList faces = ObjectPools.obtainList();
            if (((FaceManager) this.faceManager.getValue()).updateFacesForMedia(media, faces, 0L) && !faces.isEmpty()) {
                this.keywordLock.lock();
                try {
                    this.mediaKeywordLists.put(key, faces);
                } finally {
                    this.keywordLock.unlock();
                }
            } else {
                ObjectPools.recycleList(faces);
            }
        }
        this.groupLock.lock();
        try {
            known = this.mediaGroupSets.containsKey(key);
        } finally {
            this.groupLock.unlock();
        }
        if (!known) {
            HashSet scenes = ObjectPools.obtainSet();
            if (((SceneManagerImpl) this.sceneManager.getValue()).collectScenes(media, scenes, 0L) && !scenes.isEmpty()) {
                this.groupLock.lock();
                try {
                    this.mediaGroupSets.put(key, scenes);
                } finally {
                    this.groupLock.unlock();
                }
            } else {
                ObjectPools.recycleSet(scenes);
            }
        }
    }

    /**
     * Adds the media one chunk of the search accepted to the results.
     */
    public final void onMediaSearchChunkCompleted(SearchIndex search, int chunkIndex, PlainList matches, PlainList matchKeys) {
        if (this.currentSearch != search) {
            return;
        }
        search.generation = chunkIndex;
        for (int i = 0, count = matches.size(); i < count; i++) {
            dispatchResultMedia(search, null, null, (MediaInfo2) matches.get(i), (List) matchKeys.get(i));
        }
    }

    /**
     * Puts one accepted media into the results, in the search's sort order.
     */
    public final void dispatchResultMedia(SearchIndex search, Address address, List keywordList, MediaInfo2 media, List matchKeys) {
        MediaKey key = media.getKey();
        // A given address replaces all stored addresses of the media with a one-element list.
        if (address != null) {
            this.addressLock.lock();
            try {
                PlainList addresses = new PlainList();
                addresses.add(address);
                this.mediaAddresses.put(key, addresses);
            } finally {
                this.addressLock.unlock();
            }
        }
        if (keywordList != null) {
            this.keywordLock.lock();
            try {
                this.mediaKeywordLists.put(key, keywordList);
            } finally {
                this.keywordLock.unlock();
            }
        }
        // The media leaves the pending map even when it is already in the results.
        this.pendingSearchMedia.remove(media);
        // A media already in the results is added neither again nor to searchResult.
        if (this.resultMediaList.contains(media)) {
            return;
        }
        search.searchResult.add(media);
        int position = 0;
        // Linear scan for the first element that sorts after the media, so the new media goes
        // after its equals. With [a, b, c], a media between b and c lands at 2.
        for (int count = this.resultMediaList.size(); position < count; position++) {
            if (search.sortOrder.compare(media, this.resultMediaList.get(position)) < 0) {
                break;
            }
        }
        this.resultMediaList.add(position, media);
    }

    /**
     * Takes a media out of the results, and forgets the address it was found by.
     */
    public final void removeResultMedia(MediaInfo2 media, Address address) {
        this.pendingSearchMedia.remove(media);
        // The address is used only for the log line.
        if (this.resultMediaList.remove(media) && address != null) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(getLogTag()), "removeResultMedia, media at " + address.getLocality() + " removed");
        }
    }

    /**
     * Source media [start, end) were inserted: they join the known media and, when they match,
     * the results.
     */
    public final void onSourceMediaInfoInserted(int start, int end) {
        List source = this.sourceMediaList;
        SearchIndex search = this.currentSearch;
        // start and end index the current source list; without a search, inserted media only
        // become known.
        for (int i = start; i < end; i++) {
            MediaInfo2 media = (MediaInfo2) source.get(i);
            this.knownMedia.add(media);
            if (search != null) {
                PlainList keys = new PlainList();
                loadSearchData(media);
                if (search.filterMedia(media, keys)) {
                    dispatchResultMedia(search, null, null, media, keys);
                }
            }
        }
    }

    /**
     * Source media [start, end) replaced the given old ones: the old ones leave the results and the
     * new ones are matched again.
     */
    public final void onSourceMediaInfoReplaced(int start, int end, PlainList oldMedia) {
        // Old media are removed first: dispatchResultMedia skips media already in the results, so
        // a replaced media that still matches would otherwise not be placed again.
        for (Object media : oldMedia) {
            removeResultMedia((MediaInfo2) media, null);
        }
        onSourceMediaInfoInserted(start, end);
    }

    public final void onMediaSetAdded(MediaSetKey key) {
        MediaSet item = ((MediaManagerImpl) getMediaManager()).getMediaSetInfo(key);
        // Face groups are kept by group ID and other sets by key; a key with no info only posts
        // the section refresh.
        if (item instanceof FaceGroupItem) {
            FaceGroupItem group = (FaceGroupItem) item;
            this.faceGroupMediaSets.put(group.groupId, group);
            if (group.getName().length() > 0) {
                updateKeywordSuggestions(false);
            }
        } else if (item != null) {
            this.mediaSetItems.put(key, item.getId());
        }
        this.sectionRefresher.postIfAbsent(0L);
    }

    public final void onMediaSetRemoved(MediaSetKey key) {
        this.mediaSetItems.remove(key);
        SparseArray groups = this.faceGroupMediaSets;
        // Iterates backwards because removeAt shifts the later indexes; the loop at 753 does the
        // same for the same reason.
        for (int i = groups.size() - 1; i >= 0; i--) {
            FaceGroupItem group = (FaceGroupItem) groups.valueAt(i);
            if (Preconditions.areEqual(group.getKey(), key)) {
                groups.removeAt(i);
                for (int j = this.faceSuggestions.size() - 1; j >= 0; j--) {
                    Object suggestion = this.faceSuggestions.get(j);
                    if (suggestion instanceof FaceGroupSuggestion && ((FaceGroupSuggestion) suggestion).groupId == group.groupId) {
                        this.faceSuggestions.remove(j);
                    }
                }
                updateKeywordSuggestions(false);
            }
        }
        this.sectionRefresher.postIfAbsent(0L);
    }

    @Override
    public void onCleared() {
        // Set first, so a chunk that is already posted returns before it reads sourceMediaList,
        // which is nulled below.
        this.released = true;
        this.keywordsCommitter.cancel();
        this.sectionRefresher.cancel();
        this.suggestionsUpdater.cancel();
        cancelMediaSearch();
        ReadOnlyList source = this.sourceMediaList;
        if (source != null) {
            // The field is nulled before closing, so nothing reads a closed list through it.
            this.sourceMediaList = null;
            source.close();
        }
        this.knownMedia.clear();
        super.onCleared();
    }

    @Override
    public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        super.onPropertyChanged(property, oldValue, newValue);
        // These two properties are only logged.
        if (property == searchingMedia || property == resultMediaCount) {
            TaskUtils.logPropertyChange(getLogTag(), property, oldValue, newValue);
        } else if ((property == MediaGridViewModel.mediaSortKeyKey || property == MediaGridViewModel.mediaSortDirectionKey) && this.currentSearch != null) {
            // Results are kept in the search's order, so a new order runs the search again.
            startNewMediaSearch(this.currentSearch.searchTokens);
        }
    }
}
