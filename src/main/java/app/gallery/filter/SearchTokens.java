package app.gallery.filter;

import android.icu.text.DateFormatSymbols;
import android.util.SparseArray;

import app.collection.PlainList;
import app.location.LocationAddresses;
import app.location.LocationManager;
import app.media2.FaceGroupItem;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.RelativeAlbum;
import app.media2.Scene;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.SceneManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Reads one search keyword as the filters it names: face groups, a month, scenes, a place and an
 * album known to the search view model (years are MediaSortKt.parseDateQuery, media types
 * MediaTypeNames). Names compare ignoring case; a keyword naming nothing gives no filter.
 */
public final class SearchTokens {
    private SearchTokens() {
    }

    /** One filter per named face group whose name is the keyword. */
    public static List parseFaceGroups(MediaSearchViewModel model, String keyword) {
        ArrayList tokens = new ArrayList();
        SparseArray groups = model.faceGroupMediaSets;
        for (int i = 0, count = groups.size(); i < count; i++) {
            FaceGroupItem group = (FaceGroupItem) groups.valueAt(i);
            String name = group.getName();
            if (name.length() > 0 && name.equalsIgnoreCase(keyword.trim())) {
                tokens.add(new MediaSetIdFilter(model, group.groupId));
            }
        }
        return tokens;
    }

    /**
     * A month named in the locale (full or short name), alone (every year) or with a four-digit
     * year before or after it: "March", "March 2023", "2023 Mar".
     */
    public static MonthRangeFilter parseMonth(MediaSearchViewModel model, String keyword) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
        String[] months = symbols.getMonths();
        String[] shortMonths = symbols.getShortMonths();
        int month = -1;
        int year = -1;
        for (String part : keyword.trim().split("\\s+")) {
            if (part.length() == 4 && year < 0 && isDigits(part)) {
                year = Integer.parseInt(part);
                continue;
            }
            int found = -1;
            for (int i = 0; i < 12 && found < 0; i++) {
                if (part.equalsIgnoreCase(months[i]) || part.equalsIgnoreCase(trimPeriod(shortMonths[i]))) {
                    found = i;
                }
            }
            if (found < 0 || month >= 0) {
                return null;
            }
            month = found;
        }
        if (month < 0) {
            return null;
        }
        return new MonthRangeFilter(year, month, month + 1, false);
    }

    /** One filter per scene that has the keyword among its labels. */
    public static List parseScenes(MediaSearchViewModel model, String keyword) {
        ArrayList tokens = new ArrayList();
        SceneManagerImpl sceneManager = (SceneManagerImpl) model.sceneManager.getValue();
        PlainList labels = new PlainList();
        for (Scene scene : Scene.values()) {
            sceneManager.getLabels(scene, labels);
            for (Object label : labels) {
                if (((String) label).equalsIgnoreCase(keyword.trim())) {
                    tokens.add(new SceneFilter(model, scene));
                    break;
                }
            }
        }
        return tokens;
    }

    /** A place filter when some level of the known addresses has a place of that name. */
    public static List parsePlaces(MediaSearchViewModel model, String keyword) {
        ArrayList tokens = new ArrayList();
        LocationManager locationManager = (LocationManager) model.locationManager.getValue();
        HashSet names = new HashSet();
        String text = keyword.trim();
        LocationAddresses.selectLocationNames(locationManager, -1, names,
                (kotlin.jvm.functions.Function2) (name, count) -> ((String) name).equalsIgnoreCase(text));
        if (!names.isEmpty()) {
            tokens.add(new LocationFilter(model, (String) names.iterator().next()));
        }
        return tokens;
    }

    /** The album (folder) whose name is the keyword, or null. */
    public static AlbumNameFilter parseAlbum(MediaSearchViewModel model, String keyword) {
        MediaManagerImpl mediaManager = (MediaManagerImpl) model.getMediaManager();
        for (Object key : model.mediaSetItems.keySet()) {
            MediaSet mediaSet = mediaManager.getMediaSetInfo((MediaSetKey) key);
            if (mediaSet instanceof RelativeAlbum && mediaSet.getName().equalsIgnoreCase(keyword.trim())) {
                return new AlbumNameFilter((RelativeAlbum) mediaSet, false);
            }
        }
        return null;
    }

    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String trimPeriod(String shortName) {
        return shortName.endsWith(".") ? shortName.substring(0, shortName.length() - 1) : shortName;
    }
}
