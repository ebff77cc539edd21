/*
 * Turns (item, label, count) callbacks from scene, scene-group and location sources into
 * KeywordSuggestion entries. Each call asks the matcher whether the label matches the search
 * sequence and, if so, stores a suggestion in the shared results map through
 * MediaSearchViewModel.putKeywordSuggestion. kind picks the branch, so one instance serves one
 * source. When the direct match on a location name fails, a second, locale-dependent attempt is
 * made.
 */
package app.gallery.filter;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import app.event.AppPrefs;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function2;

import app.media2.Scene;
import app.media2.SceneGroup;

import app.protobuf.Preconditions;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.Locale;

public final class KeywordSuggestionLambda implements Function3 {
    /**
     * 0 handles Scene labels, 1 handles SceneGroup labels, and every other value handles location
     * names.
     */
    public final int kind;
    public final Function2 matcher;
    /**
     * Shared map that suggestions are written into; nothing here clears it.
     */
    public final HashMap results;
    /**
     * The search text that every label is matched against.
     */
    public final CharSequence sequence;

    /**
     * Fixes kind to 2, the location-name branch.
     */
    public KeywordSuggestionLambda(CharSequence sequence,
                                   Function2 matcher,
                                   HashMap results) {
        this.kind = 2;
        this.sequence = sequence;
        this.matcher = matcher;
        this.results = results;
    }

    /**
     * Takes matcher before sequence, unlike the constructor above, and an explicit kind.
     */
    public KeywordSuggestionLambda(
            Function2 matcher, CharSequence sequence,
            HashMap results, int kind) {
        this.kind = kind;
        this.matcher = matcher;
        this.sequence = sequence;
        this.results = results;
    }

    /** The scene callback under the name the scene helpers call it by; same as invoke. */
    public final void onLabel(Object sceneOrGroup, String label, int mediaCount) {
        invoke(sceneOrGroup, label, mediaCount);
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        switch (this.kind) {
            case 0: {
                // The scene itself is only null-checked; the suggestion is built from label and
                // count alone.
                Scene scene = (Scene) p1;
                String label = (String) p2;
                int count = (Integer) p3;
                AppPrefs appPrefs = MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNullParameter(scene, "<unused var>");
                Preconditions.checkNotNullParameter(label, "label");
                // Labels with no media are skipped here and in the scene-group branch; the
                // location branch has no such check and can store a zero count.
                if (count > 0) {
                    Function2 matcher = this.matcher;
                    CharSequence sequence = this.sequence;
                    // The matcher receives the label first and the search sequence second, and
                    // must return a Boolean.
                    if (((Boolean) matcher.invoke(label, sequence)).booleanValue()) {
                        KeywordSuggestion keywordSuggestion =
                                new KeywordSuggestion(
                                ViewModelObserver.SCENE, label, count);
                        MediaSearchViewModel.putKeywordSuggestion(
                                this.results, keywordSuggestion);
                    }
                }
                // Both scene branches always return FALSE and the location branch always returns
                // TRUE, whether or not anything was stored.
                return Boolean.FALSE;
            }
            case 1: {
                SceneGroup sceneGroup = (SceneGroup) p1;
                String label = (String) p2;
                int count = (Integer) p3;
                AppPrefs appPrefs = MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNullParameter(sceneGroup, "<unused var>");
                Preconditions.checkNotNullParameter(label, "label");
                if (count > 0) {
                    Function2 matcher = this.matcher;
                    CharSequence sequence = this.sequence;
                    if (((Boolean) matcher.invoke(label, sequence)).booleanValue()) {
                        KeywordSuggestion keywordSuggestion =
                                new KeywordSuggestion(
                                ViewModelObserver.SCENE_GROUP, label, count);
                        MediaSearchViewModel.putKeywordSuggestion(
                                this.results, keywordSuggestion);
                    }
                }
                return Boolean.FALSE;
            }
            default: {
                CharSequence sequence = this.sequence;
                Function2 matcher = this.matcher;
                HashMap results = this.results;
                ((Integer) p1).getClass();
                String locationName = (String) p2;
                int count = (Integer) p3;
                AppPrefs appPrefs = MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNullParameter(locationName, "locationName");
                // A direct match on the unchanged sequence is tried first; the fallback below runs
                // only when it fails.
                if ((Boolean) matcher.invoke(locationName, sequence)) {
                    KeywordSuggestion keywordSuggestion =
                            new KeywordSuggestion(
                            ViewModelObserver.LOCATION_NAME, locationName,
                            count);
                    MediaSearchViewModel.putKeywordSuggestion(
                            results, keywordSuggestion);
                }
                else {
                    // Reads the app's locale property; when the application instance or its locale
                    // is missing, iso3Country stays null and no fallback match is tried.
                    AppPrefs chooserEvent = GalleryApplication.componentSelectedInChooserEvent;
                    GalleryApplication galleryApplication = GalleryApplication.instance;
                    String iso3Country = null;
                    if (galleryApplication != null) {
                        Locale locale = (Locale) galleryApplication.getProperty(
                                GalleryApplication.localeProperty);
                        if (locale != null) {
                            iso3Country = locale.getISO3Country();
                        }
                    }
                    // For a locale whose ISO 3166 three-letter country is TWN, a query holding
                    // U+53F0 is retried with every U+53F0 replaced by U+81FA; otherwise a query
                    // holding U+81FA is retried with the reverse replacement. Only one direction
                    // is tried per call, and both contains and replace are case-sensitive.
                    if (Preconditions.areEqual(iso3Country, "TWN")) {
                        if (StringsKt.contains(sequence, '\u53f0', false)) {
                            if ((Boolean) matcher.invoke(locationName,
                                    StringsKt.replace(sequence.toString(),
                                    '\u53f0',
                                    '\u81fa', false))) {
                                KeywordSuggestion keywordSuggestion =
                                        new KeywordSuggestion(
                                        ViewModelObserver.LOCATION_NAME,
                                        locationName, count);
                                MediaSearchViewModel.putKeywordSuggestion(
                                        results, keywordSuggestion);
                            }
                        }
                        else if (StringsKt.contains(sequence,
                                '\u81fa', false) &&
                                (Boolean) matcher.invoke(locationName,
                                StringsKt.replace(sequence.toString(),
                                '\u81fa',
                                '\u53f0', false))) {
                            KeywordSuggestion keywordSuggestion =
                                    new KeywordSuggestion(
                                            ViewModelObserver.LOCATION_NAME,
                                            locationName, count);
                            MediaSearchViewModel.putKeywordSuggestion(
                                    results, keywordSuggestion);
                        }
                    }
                }
                return Boolean.TRUE;
            }
        }
    }
}
