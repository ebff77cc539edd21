/*
 * Background Runnable for MediaSearchViewModel whose job is chosen by $r8$classId. Id 0 turns the
 * model's keyword list into search tokens, one per non-blank keyword, then starts, restarts or
 * cancels the media search to match. Id 1 dispatches keywordsBaseChangedKey with an empty
 * ListChangeInfo. Any other id rebuilds faceSuggestions (primary) and locationSuggestions
 * (secondary) from face groups, locations, scenes, year-months and media types. Id 0 and the
 * suggestion job do nothing once model.released is set. The suggestion job reuses the model's
 * mediaInfoBuffer and calendar across its sections, and every pooled list it borrows goes back in
 * a finally block.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import android.icu.util.Calendar;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import app.media2.FaceGroupItem;
import app.media2.MediaInfoDefaults;
import app.protobuf.Preconditions;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.ObservableList;
import app.collection.PlainList;
import app.collection.PooledEntry;
import app.protobuf.ObjectPools;
import app.event.ListChangeInfo;
import app.event.AppPrefs;
import app.location.LocationAddresses;
import app.location.LocationManager;
import app.media2.EmptyMediaInfo;
import app.protobuf.ListUtils;
import app.media2.MediaComparators;
import app.media2.MediaInfo2;
import app.util.SceneManagerHelper;
import app.media2.Type;
import app.media2.Scene;
import app.media2.SceneEventsRegistry;
import app.media2.SceneUtils;
import app.util.MathUtil;
import kotlin.text.StringsKt;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaSearchDataProvider;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class SearchTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final MediaSearchViewModel viewModel;

    @Override // java.lang.Runnable
    public final void run() {
        MediaSearchViewModel model = this.viewModel;
        switch (this.$r8$classId) {
            case 0: {
                AppPrefs eventType = MediaSearchViewModel.keywordsBaseChangedKey;
                // A released model ignores the commit; the suggestion job below has the same
                // guard.
                if (!model.released) {
                    String commitTag = LogConfig.TAG;
                    String commitLogTag = model.getLogTag();
                    if (LogConfig.VERBOSE) {
                        Log.println(2, TaskUtils.galleryTag(commitLogTag), "commitKeywords");
                    }
                    ObservableList keywords = model.keywords;
                    List tokens;
                    // An empty keyword list yields EmptyList without opening a trace section. With
                    // no running search, that leads to cancelMediaSearch below.
                    if (keywords.items.isEmpty()) {
                        tokens = EmptyList.INSTANCE;
                    } else {
                        // parsedTokens receives one token per non-blank keyword. candidates is
                        // scratch space that is refilled for each keyword.
                        ArrayList parsedTokens = new ArrayList<>();
                        ArrayList candidates = new ArrayList<>();
                        // This opens a counted trace section; the finally block closes it even if
                        // a parser throws.
                        StringFormatter.beginCountSection(keywords.items.size(), "MSVM parse search tokens (", ")", "sectionName");
                        try {
                            for (String keyword : (Iterable<String>) keywords) {
                                // A blank keyword produces no token at all, not even the
                                // plain keyword fallback.
                                if (StringsKt.isBlank(keyword)) {
                                    continue;
                                }
                                String keywordTag = LogConfig.TAG;
                                String keywordLogTag = model.getLogTag();
                                if (LogConfig.VERBOSE) {
                                    Log.println(2, TaskUtils.galleryTag(keywordLogTag), "parseSearchTokens, keyword: '" + keyword + "'");
                                }
                                // Every parser is tried on the same keyword, so one word can match
                                // several kinds. Matches gather in this order: face groups, month,
                                // year, scenes, places, album, media type.
                                candidates.addAll((Collection) SearchTokens.parseFaceGroups(model, keyword));
                                MonthRangeFilter dateToken = SearchTokens.parseMonth(model, keyword);
                                if (dateToken != null) {
                                    candidates.add(dateToken);
                                }
                                YearRangeFilter yearToken = MediaSortKt.parseDateQuery(model, keyword);
                                if (yearToken != null) {
                                    candidates.add(yearToken);
                                }
                                candidates.addAll((Collection) SearchTokens.parseScenes(model, keyword));
                                candidates.addAll((Collection) SearchTokens.parsePlaces(model, keyword));
                                AlbumNameFilter albumToken = SearchTokens.parseAlbum(model, keyword);
                                if (albumToken != null) {
                                    candidates.add(albumToken);
                                }
                                // typeOf maps the keyword to a media Type; only a non-null result
                                // becomes a MediaTypeFilter.
                                Type mediaType = MediaTypeNames.typeOf(keyword);
                                MediaTypeFilter mediaTypeToken;
                                if (mediaType != null) {
                                    mediaTypeToken = new MediaTypeFilter(model, mediaType);
                                } else {
                                    mediaTypeToken = null;
                                }
                                if (mediaTypeToken != null) {
                                    candidates.add(mediaTypeToken);
                                }
                                // Nothing matched: fall back to a plain keyword (place, title or folder text)
                                if (candidates.isEmpty()) {
                                    candidates.add(new LocationFilter2(model, keyword));
                                }
                                // After the fallback, candidates always holds at least one token.
                                // A single match is used as is, and several are wrapped in
                                // an AnyOfFilter. The list is then cleared so it starts empty for
                                // the next keyword.
                                if (!candidates.isEmpty()) {
                                    // Example: a keyword matching one month and one album gives
                                    // two candidates, so parsedTokens gets one AnyOfFilter
                                    // wrapping both. A keyword matching nothing gives a lone
                                    // LocationFilter2, which is added unwrapped.
                                    if (candidates.size() == 1) {
                                        parsedTokens.add(candidates.get(0));
                                    } else {
                                        parsedTokens.add(new AnyOfFilter(candidates));
                                    }
                                    candidates.clear();
                                }
                            }
                        } finally {
                            Trace.endSection();
                        }
                        String countTag = LogConfig.TAG;
                        String countLogTag = model.getLogTag();
                        // The token count is logged only in verbose mode.
                        if (LogConfig.VERBOSE) {
                            String countMessage = StringFormatter.prefixed(parsedTokens.size(), "parseSearchTokens, search token count: ");
                            Log.println(2, TaskUtils.galleryTag(countLogTag), String.valueOf(countMessage));
                        }
                        tokens = parsedTokens;
                    }
                    // With a search already running, it is restarted only when its searchTokens
                    // differ from the new list by areEqual, so committing the same keywords again
                    // keeps it running. With no search, a non-empty list starts one and an empty
                    // list cancels.
                    SearchIndex query = model.currentSearch;
                    if (query != null) {
                        // Cancel comes before start so the old search stops before the new tokens
                        // take over. A running search compared against an empty token list also
                        // differs and is restarted with that empty list.
                        if (!Preconditions.areEqual(query.searchTokens, tokens)) {
                            model.cancelMediaSearch();
                            model.startNewMediaSearch(tokens);
                        }
                    } else if (!((Collection) tokens).isEmpty()) {
                        model.startNewMediaSearch(tokens);
                    } else {
                        model.cancelMediaSearch();
                    }
                }
                return;
            }
            case 1: {
                AppPrefs eventType = MediaSearchViewModel.keywordsBaseChangedKey;
                ListChangeInfo args = ListChangeInfo.EMPTY;
                // This only notifies listeners of the model's dispatcher; no model state is read
                // or changed here.
                model.eventDispatcher.dispatch(eventType, args);
                return;
            }
            default: {
                AppPrefs eventType = MediaSearchViewModel.keywordsBaseChangedKey;
                if (!model.released) {
                    String updateTag = LogConfig.TAG;
                    // Suggestion rebuild. It is logged at level 3 whether or not VERBOSE is set.
                    StringFormatter.log(model, 3, "updateKeywordsSuggestions");
                    ObservableList primary = model.faceSuggestions;
                    // Both lists are emptied first, so each run builds a fresh set instead of
                    // adding to the previous one.
                    primary.clear();
                    ObservableList secondary = model.locationSuggestions;
                    secondary.clear();
                    // The outer finally closes this trace section after all five sections run.
                    Trace.beginSection("MSVM update suggestions");
                    SparseArray faceGroups = model.faceGroups;
                    PlainList mediaInfos;
                    AbstractCollection primaryItems;
                    AbstractCollection secondaryItems;
                    try {
                        // Having no face groups only writes a log line; the location, scene,
                        // year-month and media-type sections still run.
                        if (faceGroups.size() == 0) {
                            Log.println(3, TaskUtils.galleryTag(model.getLogTag()),
                                    "updateKeywordsSuggestions, no face groups");
                        } else {
                            AtomicLong faceCounter = CollectionTracking.counter;
                            // The list is borrowed from ObjectPools and returned in the finally
                            // block, even on exceptions.
                            PlainList groups = ObjectPools.obtainList();
                            try {
                                groups.ensureCapacity(faceGroups.size());
                                int size = faceGroups.size();
                                for (int i = 0; i < size; i++) {
                                    FaceGroupItem group = (FaceGroupItem) faceGroups.valueAt(i);
                                    // Only groups with a non-empty name can become suggestions.
                                    if (group.getName().length() > 0) {
                                        groups.add(group);
                                    }
                                }
                                CollectionsKt.sortWith(groups, MediaSearchViewModel.FACE_GROUP_ORDER);
                                // Example: 14 named groups sorted by FACE_GROUP_ORDER lose the
                                // last 4. The remaining 10 are shuffled and the first 2 become
                                // primary suggestions, so the picks are random among the top 10
                                // rather than always the top 2.
                                if (groups.size() > 10) {
                                    groups.removeRange(10, groups.size());
                                }
                                Collections.shuffle(groups);
                                // min handles short lists: a single named group gives a single
                                // suggestion, and none gives none.
                                int faceCount = Math.min(2, groups.size());
                                for (int i = 0; i < faceCount; i++) {
                                    FaceGroupItem faceGroup = (FaceGroupItem) groups.get(i);
                                    primary.add(new FaceGroupSuggestion(faceGroup));
                                }
                            } finally {
                                ObjectPools.recycleList(groups);
                            }
                        }

                        AtomicLong locationCounter = CollectionTracking.counter;
                        PlainList locationNames = ObjectPools.obtainList();
                        try {
                            LocationManager locationManager = (LocationManager) model.locationManager.getValue();
                            // The collector fills locationNames with PooledEntry items whose keys
                            // are read below as location name Strings.
                            LocationAddresses.collectNameCounts(locationManager, 1, model.locationQueryOptions,
                                    new LocationSceneCollector(locationNames, 0));
                            boolean noLocations = locationNames.isEmpty();
                            // These are set here because the scene and year-month sections and the
                            // final summary use them. primaryItems is primary's live items
                            // collection, so its size grows as suggestions are inserted.
                            mediaInfos = model.mediaInfoBuffer;
                            primaryItems = primary.items;
                            if (!noLocations) {
                                CollectionsKt.sortWith(locationNames, MediaSearchViewModel.LOCATION_ORDER);
                                // The top 20 by LOCATION_ORDER are kept and shuffled. Position 0
                                // becomes a primary suggestion with a cover, and positions 1 and
                                // 2, when present, become secondary suggestions without one.
                                if (locationNames.size() > 20) {
                                    locationNames.removeRange(20, locationNames.size());
                                }
                                Collections.shuffle(locationNames);
                                int locationCount = Math.min(1, locationNames.size());
                                for (int i = 0; i < locationCount; i++) {
                                    String key = (String) ((PooledEntry) locationNames.get(i)).getKey();
                                    // The insert position is random in 0..size inclusive, because
                                    // random() is below 1. Example: size 2 gives 0, 1 or 2, and
                                    // add at index 2 appends, so the index always stays in range
                                    // for add.
                                    int index = MathUtil.roundToInt(Math.random() * primaryItems.size());
                                    LocationAddresses.collectMedia(locationManager, key, mediaInfos);
                                    // After sorting by MediaComparators.DEFAULT, the first item is
                                    // the cover; an empty result falls back to
                                    // MediaInfoDefaults.EMPTY.
                                    CollectionsKt.sortWith(mediaInfos, MediaComparators.DEFAULT);
                                    MediaInfo2 cover = (MediaInfo2) CollectionsKt.firstOrNull(mediaInfos);
                                    if (cover == null) {
                                        cover = MediaInfoDefaults.EMPTY;
                                    }
                                    primary.add(index, new LocationSuggestion(cover, key));
                                    // mediaInfos is the model's shared buffer, so it is emptied
                                    // before the next suggestion or section fills it.
                                    mediaInfos.clear();
                                }
                                int secondaryLocationCount = Math.min(3, locationNames.size());
                                // The loop starts at 1 because position 0 went to primary.
                                // Secondary locations are appended in order, not inserted at
                                // random positions.
                                for (int i = 1; i < secondaryLocationCount; i++) {
                                    String key = (String) ((PooledEntry) locationNames.get(i)).getKey();
                                    EmptyMediaInfo emptyInfo = MediaInfoDefaults.EMPTY;
                                    secondary.add(new LocationSuggestion(emptyInfo, key));
                                }
                                // The pooled list is emptied before the finally returns it to the
                                // pool; the scene and year-month sections do the same.
                                ListUtils.clear(locationNames);
                            } else {
                                String noLocationTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(model.getLogTag()),
                                        "updateKeywordsSuggestions, no location names");
                                ListUtils.clear(locationNames);
                            }
                        } finally {
                            ObjectPools.recycleList(locationNames);
                        }

                        AtomicLong sceneCounter = CollectionTracking.counter;
                        PlainList sceneCounts = ObjectPools.obtainList();
                        try {
                            SceneEventsRegistry sceneManager = (SceneEventsRegistry) model.sceneManager.getValue();
                            SceneUtils.forEachScene(sceneManager, model.sceneQueryOptions,
                                    new LocationSceneCollector(sceneCounts, 1));
                            boolean noScenes = sceneCounts.isEmpty();
                            // secondaryItems is secondary's live items collection and is read for
                            // random insert positions below.
                            secondaryItems = secondary.items;
                            if (!noScenes) {
                                CollectionsKt.sortWith(sceneCounts, MediaSearchViewModel.SCENE_ORDER);
                                // The top 10 by SCENE_ORDER are kept and shuffled. Positions 0 and
                                // 1 become primary suggestions with covers, and positions 2 to 5
                                // become secondary ones with MediaInfoDefaults.EMPTY. Example: 7
                                // scenes give 2 primary and 4 secondary; 3 scenes give 2 primary
                                // and 1 secondary.
                                if (sceneCounts.size() > 10) {
                                    sceneCounts.removeRange(10, sceneCounts.size());
                                }
                                Collections.shuffle(sceneCounts);
                                int sceneCount = Math.min(2, sceneCounts.size());
                                for (int i = 0; i < sceneCount; i++) {
                                    Scene key = (Scene) ((PooledEntry) sceneCounts.get(i)).getKey();
                                    int index = MathUtil.roundToInt(Math.random() * primaryItems.size());
                                    SceneManagerHelper.collectMediaForGroup(sceneManager, key, mediaInfos);
                                    CollectionsKt.sortWith(mediaInfos, MediaComparators.DEFAULT);
                                    // The label comes from sceneManager for this Scene key, and
                                    // the cover is the first item in sort order, or EMPTY.
                                    String sceneName = SceneUtils.getSceneName(sceneManager, key);
                                    MediaInfo2 cover = (MediaInfo2) CollectionsKt.firstOrNull(mediaInfos);
                                    if (cover == null) {
                                        cover = MediaInfoDefaults.EMPTY;
                                    }
                                    primary.add(index, new LabeledSceneSet(key, sceneName, cover));
                                    mediaInfos.clear();
                                }
                                int secondarySceneCount = Math.min(6, sceneCounts.size());
                                for (int i = 2; i < secondarySceneCount; i++) {
                                    Scene key = (Scene) ((PooledEntry) sceneCounts.get(i)).getKey();
                                    int index = MathUtil.roundToInt(Math.random() * secondaryItems.size());
                                    String sceneName = SceneUtils.getSceneName(sceneManager, key);
                                    EmptyMediaInfo emptyInfo = MediaInfoDefaults.EMPTY;
                                    secondary.add(index, new LabeledSceneSet(key, sceneName, emptyInfo));
                                }
                                ListUtils.clear(sceneCounts);
                            } else {
                                String noSceneTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(model.getLogTag()),
                                        "updateKeywordsSuggestions, no scenes");
                                ListUtils.clear(sceneCounts);
                            }
                        } finally {
                            ObjectPools.recycleList(sceneCounts);
                        }

                        MediaSearchDataProvider dataProvider = (MediaSearchDataProvider) model.dataProvider.getValue();
                        AtomicLong yearMonthCounter = CollectionTracking.counter;
                        PlainList yearMonths = ObjectPools.obtainList();
                        try {
                            // The provider's year-month groups fill yearMonths with PooledEntry
                            // items keyed by packed year-month ints.
                            dataProvider.forEachYearMonthGroup(new ListAppender(2, yearMonths));
                            if (!yearMonths.isEmpty()) {
                                CollectionsKt.sortWith(yearMonths, MediaSearchViewModel.YEAR_MONTH_ORDER);
                                if (yearMonths.size() > 10) {
                                    yearMonths.removeRange(10, yearMonths.size());
                                }
                                Collections.shuffle(yearMonths);
                                Calendar calendar = model.calendar;
                                // From the shuffled top 10 by YEAR_MONTH_ORDER, at most one
                                // primary suggestion (position 0) and one secondary suggestion
                                // (position 1) are made.
                                int yearMonthCount = Math.min(1, yearMonths.size());
                                for (int i = 0; i < yearMonthCount; i++) {
                                    int index = MathUtil.roundToInt(Math.random() * primaryItems.size());
                                    // Keys pack the year in the high bits and the month in the low 4 bits
                                    int yearMonth = ((Number) ((PooledEntry) yearMonths.get(i)).getKey()).intValue();
                                    // Example: key 1605 gives year 1605 >> 4 = 100 and month 1605
                                    // & 0xf = 5. The lookup below repacks month | year << 4, which
                                    // is 1605 again.
                                    int year = yearMonth >> 4;
                                    int month = yearMonth & 0xf;
                                    // The one model.calendar is set to day 1 of this year and
                                    // month and then passed into YearMonthSuggestion; the
                                    // secondary loop sets it again later.
                                    calendar.set(year, month, 1);
                                    // The buffer is cleared before filling; if the month has no
                                    // map, the cover falls back to EMPTY.
                                    mediaInfos.clear();
                                    HashMap map = (HashMap) dataProvider.yearMonthMedia.get(month | year << 4);
                                    if (map != null) {
                                        Collection values = map.values();
                                        mediaInfos.addAll(values);
                                        map.size();
                                    }
                                    CollectionsKt.sortWith(mediaInfos, MediaComparators.DEFAULT);
                                    // Unlike locations and scenes, the cover here is the last item
                                    // in MediaComparators.DEFAULT order.
                                    MediaInfo2 cover = (MediaInfo2) CollectionsKt.lastOrNull(mediaInfos);
                                    if (cover == null) {
                                        cover = MediaInfoDefaults.EMPTY;
                                    }
                                    primary.add(index, new YearMonthSuggestion(model, calendar, cover));
                                    mediaInfos.clear();
                                }
                                int secondaryYearMonthCount = Math.min(2, yearMonths.size());
                                for (int i = 1; i < secondaryYearMonthCount; i++) {
                                    int index = MathUtil.roundToInt(Math.random() * secondaryItems.size());
                                    int yearMonth = ((Number) ((PooledEntry) yearMonths.get(i)).getKey()).intValue();
                                    calendar.set(yearMonth >> 4, yearMonth & 0xf, 1);
                                    EmptyMediaInfo emptyInfo = MediaInfoDefaults.EMPTY;
                                    secondary.add(index, new YearMonthSuggestion(model, calendar, emptyInfo));
                                }
                                ListUtils.clear(yearMonths);
                            } else {
                                String noYearMonthTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(model.getLogTag()),
                                        "updateKeywordsSuggestions, no year-months");
                                ListUtils.clear(yearMonths);
                            }
                        } finally {
                            ObjectPools.recycleList(yearMonths);
                        }

                        AtomicLong mediaTypeCounter = CollectionTracking.counter;
                        PlainList mediaTypes = ObjectPools.obtainList();
                        try {
                            // Only slow-motion and timelapse are offered, and each only when the
                            // provider counts at least one item of that type.
                            Type slowMotion = Type.SLOW_MOTION;
                            if (dataProvider.getMediaCount(slowMotion) > 0) {
                                mediaTypes.add(new MediaTypeSuggestion(slowMotion));
                            }
                            Type timelapse = Type.TIMELAPSE;
                            if (dataProvider.getMediaCount(timelapse) > 0) {
                                mediaTypes.add(new MediaTypeSuggestion(timelapse));
                            }
                            if (!mediaTypes.isEmpty()) {
                                // One available type is picked at random and inserted at index 0,
                                // so it heads the secondary list; when both exist, the other is
                                // not shown.
                                Collections.shuffle(mediaTypes);
                                Object first = mediaTypes.get(0);
                                secondary.add(0, first);
                            } else {
                                String noMediaTypeTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(model.getLogTag()),
                                        "updateKeywordsSuggestions, no media types");
                            }
                        } finally {
                            ObjectPools.recycleList(mediaTypes);
                        }
                    } finally {
                        Trace.endSection();
                    }
                    String summaryTag = LogConfig.TAG;
                    String summaryLogTag = TaskUtils.galleryTag(model.getLogTag());
                    // The final sizes of both lists are logged at level 3, regardless of VERBOSE.
                    String summary = StringFormatter.concatPair(primaryItems.size(), secondaryItems.size(),
                            "updateKeywordsSuggestions, primary: ", ", secondary: ");
                    Log.println(3, summaryLogTag, String.valueOf(summary));
                }
                return;
            }
        }
    }

    /**
     * i becomes $r8$classId: 0 commits keywords, 1 dispatches the change event, and any other
     * value rebuilds suggestions.
     */
    public SearchTask(MediaSearchViewModel viewModel, int i) {
        this.$r8$classId = i;
        this.viewModel = viewModel;
    }
}
