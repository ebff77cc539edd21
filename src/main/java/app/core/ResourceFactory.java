/*
 * Function0 whose invoke builds one resource chosen by the index given at construction: an
 * executor named through NamedThreadFactory, a compiled regular expression, a ValidatedList, Unit,
 * or a RuntimeException object. Apart from Unit, each invoke call builds a new object, so a caller
 * wanting one shared instance must cache the result.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.collection.ValidatedList;

import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ResourceFactory implements Function0 {
    public final int index;

    public ResourceFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
            case 1:
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(1));
            case 2:
                return Executors.newFixedThreadPool(4, new NamedThreadFactory(2));
            case 3:
                return Executors.newFixedThreadPool(4, new NamedThreadFactory(3));
            case 4:
                // Matches exactly four digits, for example "1234"; "123" and "12345" fail because
                // of the anchors.
                return Pattern.compile("^\\d{4}$");
            case 5:
                // For "1234-5678", Beginning is "1234" and Ending is "5678".
                return Pattern.compile("^(?<Beginning>\\d{4})-(?<Ending>\\d{4})$");
            case 6:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
            case 7:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(5));
            case 8:
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(6));
            case 9:
                return new ValidatedList();
            case 10:
                // For "+12.5-45.25", Latitude is "+12.5" and Longitude is "-45.25". With no
                // closing anchor, any text after the longitude is ignored. Case 18 compiles the
                // same pattern.
                return Pattern.compile("^(?<Latitude>[+\\-]?\\d+(\\.\\d+)?)(?<Longitude>[+\\-]?\\d+(\\.\\d+)?)");
            case 11:
                // Uses the default thread factory, so these two threads get default pool names
                // rather than NamedThreadFactory ones.
                return Executors.newFixedThreadPool(2);
            case 12:
                return Executors.newScheduledThreadPool(1, new NamedThreadFactory(7));
            case 13:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(8));
            case 14:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(9));
            case 15:
                return Executors.newFixedThreadPool(2, new NamedThreadFactory(13));
            case 16:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(14));
            case 17:
                // For "dir/00001IMG_20_BURST30_COVER.jpg", ID1 is "dir", Index "00001", ID2 "30"
                // and Cover "_COVER". A suffix such as " (1)" before the extension lands in
                // Alternatives.
                return Pattern.compile("^(?<ID1>.+)/([^/]*\\D)?(?<Index>\\d+)IMG_\\d+_BURST(?<ID2>\\d+)(?<Cover>_COVER)?(?<Alternatives>(\\s+\\(\\d+\\))*)\\.[jJ][pP][eE]?[gG]$");
            case 18:
                return Pattern.compile("^(?<Latitude>[+\\-]?\\d+(\\.\\d+)?)(?<Longitude>[+\\-]?\\d+(\\.\\d+)?)");
            case 19:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(12));
            case 20:
                return Pattern.compile("^NTDebugStart,(?<Items>.+)NTDebugEnd$");
            case 21:
                // Value is either a bracketed run, which may contain commas, or text up to the
                // next comma.
                return Pattern.compile("(?<Key>[^:]+):(?<Value>\\[[^\\]]*\\]|[^,]*)");
            case 22:
                return Unit.INSTANCE;
            case 23:
                // These exceptions are returned, not thrown, so the caller decides whether to
                // throw them.
                return new RuntimeException("Unable to initialize engine.");
            case 24:
                return new RuntimeException("No thumbnail frame to analyze.");
            case 25:
                return new RuntimeException("No face manager.");
            case 26:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(15));
            case 27:
                // Matches the preference keys TaskRunner builds as "face_group_name_" plus a group
                // id, capturing the id as GroupId.
                return Pattern.compile("^face_group_name_(?<GroupId>\\d+)$");
            case 28:
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(16));
            default:
                return new RuntimeException("Unable to initialize classifiers.");
        }
    }
}
