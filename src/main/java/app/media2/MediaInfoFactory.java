/*
 * Turns one MediaStore cursor row into a gallery media item and decides whether such an item
 * should be shown. createMediaInfo reads the row into a MediaRecord and looks up a per-item JSON
 * cache of extra metadata such as location, motion-photo video, panorama, HDR and playback speed.
 * When that cache is stale, it rebuilds it by opening the file and reading EXIF, XMP, container
 * boxes and media tracks. It then creates the matching item subtype, fills it, and saves the
 * cache. extractMotionPhotoLengthFromXmp and parseXmpRdfDescription serve the motion-photo step,
 * and isMediaVisible with isRecentCameraMedia filters finished items. Shared static state consists
 * of column indexes computed once, lazily built patterns and XML factory, a cached camera
 * capability flag, and one extrasChanged reference used by every call.
 */
package app.media2;

import app.category.MediaCategory;
import app.collection.TaskUtils;
import app.core.MutableRef;
import app.core.ResourceFactory;
import app.naming.NameGenerator;
import app.drarevia.DrareViaInfoStore;
import app.location.GeoLocation;
import app.protobuf.ResourceCloser;
import app.protobuf.XmlSkipper;
import app.util.JsonConversionsKt;
import app.util.MediaKeyUtils;
import app.util.MediaKeys;

import android.content.ComponentName;
import androidx.exifinterface.media.ExifInterface;
import app.lazy.LazyPreferences;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so callers use the methods without creating an instance.
 */
public abstract class MediaInfoFactory {

    /**
     * Null until isMediaVisible completes its first successful package query, after which it holds
     * that answer for the life of the process. Failed queries leave it null, so the query runs
     * again on the next camera-processing item.
     */
    public static Boolean cameraOfflineSupport;
    /**
     * Created on first use in extractMotionPhotoLengthFromXmp and reused afterwards. It is
     * volatile so a factory assigned by one thread is seen by the others.
     */
    public static volatile XmlPullParserFactory xmlPullParserFactory;

    /**
     * Each index is the position of a column name in MediaStoreMediaSource.PROJECTION, found once
     * in the static initializer. ArraysKt.indexOf yields -1 for a name not in the projection. The
     * indexes only match cursors queried with that same projection.
     */
    public static final int dataColumn;
    public static final int dateAddedColumn;
    public static final int dateExpiresColumn;
    public static final int dateModifiedColumn;
    public static final int dateTakenColumn;
    public static final int displayNameColumn;
    public static final int durationColumn;
    public static final int heightColumn;
    public static final int isFavoriteColumn;
    public static final int isPendingColumn;
    public static final int isTrashedColumn;
    public static final int mediaTypeColumn;
    public static final int mimeTypeColumn;
    public static final int orientationColumn;
    public static final int ownerPackageNameColumn;
    public static final int relativePathColumn;
    public static final int sizeColumn;
    public static final int volumeNameColumn;
    public static final int widthColumn;

    /**
     * Hold the maker-note and item patterns, built on first access through makerNotePattern() and
     * itemPattern().
     */
    public static final LazyPreferences makerNotePattern$delegate;
    public static final LazyPreferences itemPattern$delegate;
    /**
     * A single reference shared by every createMediaInfo call. JsonConversionsKt.toMap receives
     * it, and its value afterwards decides whether the cached extras are rewritten and whether the
     * cache entry is saved.
     */
    public static final MutableRef extrasChanged;

    static {
        // The lookups go by column name, so reordering PROJECTION needs no change here. Removing a
        // name makes that index -1.
        String[] columns = MediaStoreMediaSource.PROJECTION;
        dataColumn = kotlin.collections.ArraysKt.indexOf(columns, "_data");
        dateAddedColumn = kotlin.collections.ArraysKt.indexOf(columns, "date_added");
        dateExpiresColumn = kotlin.collections.ArraysKt.indexOf(columns, "date_expires");
        dateModifiedColumn = kotlin.collections.ArraysKt.indexOf(columns, "date_modified");
        dateTakenColumn = kotlin.collections.ArraysKt.indexOf(columns, "datetaken");
        displayNameColumn = kotlin.collections.ArraysKt.indexOf(columns, "_display_name");
        durationColumn = kotlin.collections.ArraysKt.indexOf(columns, "duration");
        heightColumn = kotlin.collections.ArraysKt.indexOf(columns, "height");
        isFavoriteColumn = kotlin.collections.ArraysKt.indexOf(columns, "is_favorite");
        isPendingColumn = kotlin.collections.ArraysKt.indexOf(columns, "is_pending");
        isTrashedColumn = kotlin.collections.ArraysKt.indexOf(columns, "is_trashed");
        mediaTypeColumn = kotlin.collections.ArraysKt.indexOf(columns, "media_type");
        mimeTypeColumn = kotlin.collections.ArraysKt.indexOf(columns, "mime_type");
        orientationColumn = kotlin.collections.ArraysKt.indexOf(columns, "orientation");
        ownerPackageNameColumn = kotlin.collections.ArraysKt.indexOf(columns, "owner_package_name");
        relativePathColumn = kotlin.collections.ArraysKt.indexOf(columns, "relative_path");
        sizeColumn = kotlin.collections.ArraysKt.indexOf(columns, "_size");
        volumeNameColumn = kotlin.collections.ArraysKt.indexOf(columns, "volume_name");
        widthColumn = kotlin.collections.ArraysKt.indexOf(columns, "width");
        makerNotePattern$delegate = new LazyPreferences(new ResourceFactory(20));
        itemPattern$delegate = new LazyPreferences(new ResourceFactory(21));
        // Starts FALSE, so before any conversion has set it, only a rebuild causes a save.
        extrasChanged = new MutableRef(Boolean.FALSE);
    }

    /**
     * Builds the item for the row the cursor is positioned on. An id of 0 means the _id column is
     * read instead. Types 1 (image) and 3 (video) produce items, and any other type ends in a
     * RuntimeException. Every throwable, checked or not, leaves through sneakyThrow unchanged.
     */
    public static final BaseMediaInfo createMediaInfo(MediaStoreMediaSource source, Cursor cursor, long id) {
        try {
            long mediaId = id;
            if (mediaId == 0L) {
                mediaId = cursor.getLong(MediaKeyUtils.getIdColumnIndex());
            }
            // The matching endSection is in the outer finally, so the trace section is closed even
            // when building fails.
            Trace.beginSection("MSMS create media info [" + mediaId + "]");
            try {
                // MediaRecord reads its values from the cursor's current row, so the cursor must
                // already be moved to a valid row.
                MediaRecord mediaRecord = new MediaRecord(cursor, source.requireApplication());
                boolean isCorrupted = mediaRecord.trashed;
                MediaKind processingState = mediaRecord.processingState;
                String relativeDirectory = "";
                String relativePath = mediaRecord.sourcePath;
                // Kept for the storage-root calculation near the end, which strips this relative
                // part off the directory path. A null relative path is treated as "".
                String filteredRelativePath = NameGenerator.normalizeDirectory(relativePath == null ? "" : relativePath);
                String recordRelativePath = mediaRecord.sourcePath;
                String hiddenFilePath;
                String originalDataPath;
                boolean hiddenFileFound;
                // Rows whose relative path starts with hiddenPathPrefix (compared ignoring case)
                // are looked up in a DrareViaInfoStore. The store is created once and kept on the
                // source for later rows. readInfo receives the name produced from the data path
                // and reports whether the file was found. A miss is logged at warning priority
                // (5), and the row then uses the regular path and URI.
                if (recordRelativePath != null
                        && kotlin.text.StringsKt.startsWith(recordRelativePath, (String) source.hiddenPathPrefix.get(), true)) {
                    DrareViaInfoStore hiddenFileFinder = source.mediaStoreCache;
                    if (hiddenFileFinder == null) {
                        hiddenFileFinder = new DrareViaInfoStore(source);
                        source.mediaStoreCache = hiddenFileFinder;
                    }
                    hiddenFilePath = mediaRecord.getFilePath();
                    originalDataPath = NameGenerator.generate(mediaRecord.filePath, false);
                    hiddenFileFound = hiddenFileFinder.readInfo(originalDataPath, mediaRecord);
                    if (!hiddenFileFound) {
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "createMediaInfo, can't find hidden file on " + mediaRecord.getFilePath());
                    }
                } else {
                    // Outside the hidden branch only images (1) and videos (3) are expected. Other
                    // types are logged here and rejected with a RuntimeException when the item is
                    // built.
                    if (mediaRecord.getMediaType() != 1 && mediaRecord.getMediaType() != 3) {
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "createMediaInfo, invalid media type: " + mediaRecord.getMediaType()
                                        + ", relative path: " + mediaRecord.sourcePath + ", file path: "
                                        + mediaRecord.getFilePath());
                    }
                    hiddenFilePath = "";
                    originalDataPath = null;
                    hiddenFileFound = false;
                }

                // Created on the first row and stored on the source, so every later row shares the
                // same cache store.
                ExtraMediaInfoStore extraStore = source.getExtraMediaInfoStore();
                if (extraStore == null) {
                    extraStore = new ExtraMediaInfoStore(source);
                    source.setExtraMediaInfoStore(extraStore);
                }
                // Default for groupedKeys when the file name does not match the group pattern.
                Set emptyKeys = kotlin.collections.SetsKt.emptySet();
                boolean isImage = mediaRecord.getMediaType() == 1;
                boolean isGif = app.protobuf.Preconditions.a(mediaRecord.getMimeType(), "image/gif");
                boolean isWebp = app.protobuf.Preconditions.a(mediaRecord.getMimeType(), "image/webp");
                boolean isVideo = mediaRecord.getMediaType() == 3;
                HdrType hdrType = HdrType.NONE;
                // Version of the cached extra information; older entries are rebuilt
                int version;
                // GIF and WebP images get 8, other images 7, videos 7, and anything else 0.
                // Because a cached entry with a lower version is rebuilt, a GIF entry saved with 7
                // is rebuilt (7 < 8), while a JPEG entry saved with 7 is reused.
                if (isImage) {
                    version = 8;
                    if (!isGif && !isWebp) {
                        version = 7;
                    }
                } else if (!isVideo) {
                    version = 0;
                } else {
                    version = 7;
                }

                // Cache entries are keyed by the media id written as a decimal string, the same
                // key used when saving below.
                JSONObject extraObject = extraStore.getOrNull(String.valueOf(mediaId));
                Object videoHdrType = hdrType;
                boolean needsUpdate;
                // The entry is rebuilt when any of these hold: its stored "dataSize" differs from
                // mediaRecord.mediaId; its "lastModifiedTime" differs from dateTakenMs; its
                // version is below the current one; or MediaStore has no taken time (0 or -1) and
                // the cache has none either (absent or -1). A missing "dataSize" reads as -1. With
                // no entry at all, an empty object is created and rebuilt.
                if (extraObject != null) {
                    if (extraObject.optLong("dataSize", -1L) == mediaRecord.mediaId
                            && extraObject.optLong("lastModifiedTime") == mediaRecord.dateTakenMs) {
                        needsUpdate = false;
                    } else {
                        needsUpdate = true;
                    }
                    if (extraObject.optInt("version") < version) {
                        needsUpdate = true;
                    }
                    if ((mediaRecord.getTakenTime() == 0L || mediaRecord.getTakenTime() == -1L)
                            && (!extraObject.has("takenTime") || extraObject.optLong("takenTime") == -1L)) {
                        needsUpdate = true;
                    }
                } else {
                    extraObject = new JSONObject();
                    needsUpdate = true;
                }

                GeoLocation geoLocation;
                boolean isSelfie;
                boolean takenByNothingCamera;
                // The comparison stamps are written first so the saved object matches this row.
                // Location, selfie and camera flags start cleared and are refilled only by the
                // extraction below.
                if (needsUpdate) {
                    extraObject.put("dataSize", mediaRecord.mediaId);
                    extraObject.put("lastModifiedTime", mediaRecord.dateTakenMs);
                    extraObject.put("version", version);
                    geoLocation = null;
                    isSelfie = false;
                    takenByNothingCamera = false;
                } else {
                    // NaN is the default for missing keys. Only a finite pair that is not (0, 0)
                    // becomes a location. For example, a stored 0.0 and 0.0 give no location, and
                    // so do absent keys.
                    double rawLat = extraObject.optDouble("geoLocation.latitude", Double.NaN);
                    double rawLong = extraObject.optDouble("geoLocation.longitude", Double.NaN);
                    if (!Double.isInfinite(rawLat) && !Double.isNaN(rawLat) && !Double.isInfinite(rawLong)
                            && !Double.isNaN(rawLong) && (rawLat != 0.0 || rawLong != 0.0)) {
                        geoLocation = new GeoLocation(rawLat, rawLong);
                    } else {
                        geoLocation = null;
                    }
                    isSelfie = extraObject.optBoolean("isSelfie", false);
                    takenByNothingCamera = extraObject.optBoolean("isTakenByNothingCamera", false);
                    // Long.MIN_VALUE marks a missing takenTime. Any stored value, including 0 or
                    // -1, is copied into mediaRecord.expiresMs.
                    long storedTaken = extraObject.optLong("takenTime", Long.MIN_VALUE);
                    if (storedTaken > Long.MIN_VALUE) {
                        mediaRecord.expiresMs = storedTaken;
                    }
                }

                // Used for logging and for the box reader below, which opens the file by path
                // rather than by descriptor.
                String filePathStr = hiddenFileFound ? hiddenFilePath : mediaRecord.getFilePath();
                Uri contentUri;
                // The id is appended to the base URI for its kind: the hidden-file URI when the
                // hidden lookup succeeded, otherwise the images, video or files URI. Extraction
                // opens the file through this URI.
                if (hiddenFileFound) {
                    contentUri = Uri.parse(MediaKeyUtils.getDrareViaUri() + "/" + mediaId);
                } else {
                    int type = mediaRecord.getMediaType();
                    if (type == 1) {
                        contentUri = Uri.parse(MediaKeyUtils.getImagesUri() + "/" + mediaId);
                    } else if (type == 3) {
                        contentUri = Uri.parse(MediaKeyUtils.getVideoUri() + "/" + mediaId);
                    } else {
                        contentUri = Uri.parse(MediaKeyUtils.getFilesUri() + "/" + mediaId);
                    }
                }

                // Defaults kept when neither the cache nor extraction supplies a value, including
                // for types other than image and video.
                float playbackSpeed = 1.0F;
                int groupIndex = -1;
                boolean hasAudio = true;
                boolean isCoverGrouped = false;
                String coverGroupId = null;
                long motionPhotoDuration = 0L;
                Set groupedKeys = emptyKeys;
                int motionPhotoWidth = 0;
                int motionPhotoHeight = 0;
                boolean isCoverItem = false;
                boolean isPanorama = false;
                boolean isAnimatable = false;
                boolean isSupportedMimeType = false;
                boolean isMotionPhoto = false;

                int mediaType = mediaRecord.getMediaType();
                if (mediaType == 1) {
                    if (!kotlin.text.StringsKt.startsWith(mediaRecord.getMimeType(), "image/", false)) {
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "createMediaInfo, unexpected MIME type of media " + mediaId + ": "
                                        + mediaRecord.getMimeType());
                        mediaRecord.bucketDisplayName = "image/*";
                    }
                    // Group membership comes from the named groups Index and Cover in the file
                    // path. Integer.parseInt throws when Index is not a valid int, and that
                    // exception leaves createMediaInfo.
                    Matcher matcher = ((Pattern) MediaStoreMediaSource.groupFileNamePattern.getValue())
                            .matcher(mediaRecord.getFilePath());
                    if (matcher.find()) {
                        String index = matcher.group("Index");
                        app.protobuf.Preconditions.d(index);
                        groupIndex = Integer.parseInt(index);
                        coverGroupId = MediaKeyUtils.buildKeyString(matcher, isCorrupted);
                        MediaKey mediaKey = MediaKeys.createMediaKey(source, coverGroupId);
                        if (kotlin.jvm.internal.TypeIntrinsics.isMutableSet(emptyKeys)) {
                            emptyKeys.add(mediaKey);
                            throw null;
                        }
                        // The item's group key is wrapped in a new one-element set, which becomes
                        // groupedKeys.
                        HashSet<MediaKey> mediaKeySet = new HashSet<>();
                        mediaKeySet.add(mediaKey);
                        // isCoverItem only ever comes from the cached "isCover" key, which this
                        // method never writes. A non-empty Cover group marks the item as part of a
                        // cover group.
                        isCoverItem = extraObject.optBoolean("isCover");
                        groupedKeys = mediaKeySet;
                        String cover = matcher.group("Cover");
                        if (cover != null && cover.length() > 0) {
                            isCoverGrouped = true;
                        } else {
                            isCoverGrouped = false;
                        }
                    }
                    // Reused entries supply the motion-photo fields. On a rebuild, isMotionPhoto
                    // first comes from whether the name from NameGenerator.generate(path, false)
                    // ends with MP. That guess stands unless an Xmp attribute is found later,
                    // which replaces it.
                    if (!needsUpdate) {
                        hasAudio = extraObject.optBoolean("hasAudio");
                        isMotionPhoto = extraObject.optBoolean("isMotionPhoto", false);
                        motionPhotoDuration = extraObject.optLong("motionPhotoVideoDuration");
                        motionPhotoWidth = extraObject.optInt("motionPhotoVideoFrameWidth");
                        motionPhotoHeight = extraObject.optInt("motionPhotoVideoFrameHeight");
                    } else {
                        isMotionPhoto = kotlin.text.StringsKt.endsWith(NameGenerator.generate(mediaRecord.getFilePath(), false), "MP", false);
                        motionPhotoHeight = 0;
                        motionPhotoWidth = 0;
                        hasAudio = true;
                        motionPhotoDuration = 0L;
                    }
                    if (!needsUpdate) {
                        isAnimatable = extraObject.optBoolean("isAnimatable", false);
                    } else {
                        isAnimatable = false;
                    }
                    if (!needsUpdate) {
                        isPanorama = extraObject.optBoolean("isPanorama", false);
                    } else {
                        isPanorama = false;
                    }
                    // Recomputed on every call from the MIME type, never cached.
                    isSupportedMimeType = NameGenerator.isSupportedType(mediaRecord.getMimeType());

                    if (needsUpdate) {
                        // Items still being processed are not read. Clearing needsUpdate keeps
                        // this rebuild from saving an entry with no extracted data, so a later
                        // call tries again once processing has finished.
                        if (processingState != MediaKind.NONE) {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                    "createMediaInfo, skip building extra information of photo " + mediaId
                                            + " when it is pending");
                            needsUpdate = false;
                        } else {
                            Trace.beginSection("MSMS build extra media info [P][" + mediaId + "]");
                            try {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                        "createMediaInfo, build extra information of photo " + mediaId);
                                try {
                                    // The file is opened read-only through the content URI. A null
                                    // descriptor skips extraction, while the cache writes after
                                    // this block still run with the values gathered so far.
                                    AssetFileDescriptor afd = source.requireApplication().getContentResolver()
                                            .openAssetFile(contentUri, "r", null);
                                    if (afd != null) {
                                        Throwable afdError = null;
                                        try {
                                            // The stream shares the descriptor's file offset. Its
                                            // starting position is saved so it can be restored
                                            // later, and the channel size gives the file length
                                            // used to locate a trailing motion-photo video.
                                            FileInputStream fis = new FileInputStream(afd.getFileDescriptor());
                                            Throwable fisError = null;
                                            try {
                                                long position = fis.getChannel().position();
                                                long afdLength = fis.getChannel().size();
                                                ExifInterface exif = new ExifInterface(afd.getFileDescriptor());
                                                double[] latLong = exif.getLatLong();
                                                if (latLong != null) {
                                                    geoLocation = new GeoLocation(latLong[0], latLong[1]);
                                                } else {
                                                    geoLocation = null;
                                                }
                                                // An absent Make tag becomes "" so the
                                                // case-insensitive compare further on always has a
                                                // string.
                                                String make = exif.getAttribute("Make");
                                                if (make == null) {
                                                    make = "";
                                                }
                                                String makerNote = exif.getAttribute("MakerNote");
                                                if (makerNote != null) {
                                                    // For a maker note matching makerNotePattern, every
                                                    // item in its Items group is scanned. An ID item
                                                    // whose value parses as an int sets isSelfie to
                                                    // whether that int is 1; a value that does not parse
                                                    // leaves isSelfie unchanged. A MODE item with value
                                                    // PANO sets isPanorama. The finally marks the camera
                                                    // flag even if item parsing throws, after which the
                                                    // exception still goes to the outer catch.
                                                    Matcher makerMatcher = makerNotePattern().matcher(makerNote);
                                                    if (makerMatcher.find()) {
                                                        // A maker note in this format marks the photo as taken by the Nothing camera
                                                        try {
                                                            Pattern pattern = itemPattern();
                                                            String items = makerMatcher.group("Items");
                                                            app.protobuf.Preconditions.d(items);
                                                            Matcher itemMatcher = pattern.matcher(items);
                                                            while (itemMatcher.find()) {
                                                                String key = itemMatcher.group("Key");
                                                                if (app.protobuf.Preconditions.a(key, "ID")) {
                                                                    String value = itemMatcher.group("Value");
                                                                    if (value != null) {
                                                                        Integer idValue = kotlin.text.StringsKt.toIntOrNull(value);
                                                                        if (idValue != null) {
                                                                            isSelfie = idValue.intValue() == 1;
                                                                        }
                                                                    }
                                                                } else if (app.protobuf.Preconditions.a(key, "MODE")
                                                                        && app.protobuf.Preconditions.a(itemMatcher.group("Value"), "PANO")) {
                                                                    isPanorama = true;
                                                                }
                                                            }
                                                        } finally {
                                                            takenByNothingCamera = true;
                                                        }
                                                    }
                                                }

                                                long takenTime;
                                                // MediaStore's taken time is used unless it is 0 or
                                                // -1. Otherwise the EXIF DateTime, DateTimeOriginal
                                                // and DateTimeDigitized tags are tried in that
                                                // order, and the result is 0 if none is present. For
                                                // example, with -1 from MediaStore, a null DateTime
                                                // and a present DateTimeOriginal, the original time
                                                // is used.
                                                if (mediaRecord.getTakenTime() != 0L && mediaRecord.getTakenTime() != -1L) {
                                                    takenTime = mediaRecord.getTakenTime();
                                                } else {
                                                    Long exifTime = exif.getDateTime();
                                                    if (exifTime == null) {
                                                        exifTime = exif.getDateTimeOriginal();
                                                    }
                                                    if (exifTime == null) {
                                                        exifTime = exif.getDateTimeDigitized();
                                                    }
                                                    takenTime = exifTime != null ? exifTime : 0L;
                                                }
                                                mediaRecord.expiresMs = takenTime;

                                                // These are substring searches, not XML parsing.
                                                // Panorama requires ":ProjectionType=\"" somewhere
                                                // after the panorama namespace string; motion photo
                                                // requires MotionPhoto="1" or MicroVideo="1" after
                                                // the camera namespace string. Searching from
                                                // index+1 makes any hit greater than 0. A missing
                                                // namespace sets the flag false, which overrides the
                                                // maker-note panorama result and the file-name
                                                // motion-photo guess.
                                                String xmpAttr = exif.getAttribute("Xmp");
                                                if (xmpAttr != null) {
                                                    int panoramaIndex = kotlin.text.StringsKt.indexOf(xmpAttr,
                                                            "\"http://ns.google.com/photos/1.0/panorama/\"", 0, false);
                                                    if (panoramaIndex >= 0) {
                                                        panoramaIndex++;
                                                        isPanorama = kotlin.text.StringsKt.indexOf(xmpAttr, ":ProjectionType=\"",
                                                                panoramaIndex, false) > 0;
                                                    } else {
                                                        isPanorama = false;
                                                    }
                                                    int cameraIndex = kotlin.text.StringsKt.indexOf(xmpAttr,
                                                            "\"http://ns.google.com/photos/1.0/camera/\"", 0, false);
                                                    if (cameraIndex >= 0) {
                                                        cameraIndex++;
                                                        isMotionPhoto = kotlin.text.StringsKt.indexOf(xmpAttr, ":MotionPhoto=\"1\"",
                                                                cameraIndex, false) > 0
                                                                || kotlin.text.StringsKt.indexOf(xmpAttr, ":MicroVideo=\"1\"",
                                                                cameraIndex, false) > 0;
                                                    } else {
                                                        isMotionPhoto = false;
                                                    }

                                                    if (isMotionPhoto) {
                                                        // The embedded video sits at the end of the file
                                                        long xmpLength = extractMotionPhotoLengthFromXmp(xmpAttr);
                                                        try {
                                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                            Throwable retrieverError = null;
                                                            try {
                                                                retriever.setDataSource(afd.getFileDescriptor(),
                                                                        afdLength - xmpLength, xmpLength);
                                                                // video width
                                                                String widthText = retriever.extractMetadata(18);
                                                                // A width or height that is missing or not numeric
                                                                // becomes 0. A duration that is missing or not
                                                                // numeric leaves the previous value in place.
                                                                if (widthText != null) {
                                                                    Integer widthValue = kotlin.text.StringsKt.toIntOrNull(widthText);
                                                                    if (widthValue != null) {
                                                                        motionPhotoWidth = widthValue;
                                                                    } else {
                                                                        motionPhotoWidth = 0;
                                                                    }
                                                                } else {
                                                                    motionPhotoWidth = 0;
                                                                }
                                                                // video height
                                                                String heightText = retriever.extractMetadata(19);
                                                                if (heightText != null) {
                                                                    Integer heightValue = kotlin.text.StringsKt.toIntOrNull(heightText);
                                                                    if (heightValue != null) {
                                                                        motionPhotoHeight = heightValue;
                                                                    } else {
                                                                        motionPhotoHeight = 0;
                                                                    }
                                                                } else {
                                                                    motionPhotoHeight = 0;
                                                                }
                                                                // duration
                                                                String durationText = retriever.extractMetadata(9);
                                                                if (durationText != null) {
                                                                    Long durationValue = kotlin.text.StringsKt.toLongOrNull(durationText);
                                                                    if (durationValue != null) {
                                                                        motionPhotoDuration = durationValue;
                                                                    }
                                                                }
                                                                // has audio
                                                                hasAudio = app.protobuf.Preconditions.a(retriever.extractMetadata(16), "yes");
                                                                TaskUtils.prepareDebugLog();
                                                                Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                                                        "createMediaInfo, motion photo video width "
                                                                                + motionPhotoWidth + ", height: "
                                                                                + motionPhotoHeight + ", duration: "
                                                                                + motionPhotoDuration + ", hasAudio: "
                                                                                + hasAudio + ", id: " + mediaId);
                                                            } catch (Throwable t) {
                                                                // The throwable is recorded before being rethrown so
                                                                // the finally can pass it to
                                                                // ResourceCloser.closeWith together with the
                                                                // retriever.
                                                                retrieverError = t;
                                                                throw t;
                                                            } finally {
                                                                ResourceCloser.closeWith(retriever, retrieverError);
                                                            }
                                                        } catch (Throwable t) {
                                                            // A failure here is only logged. Width, height,
                                                            // duration and hasAudio keep whatever values they
                                                            // held before or during the retriever read, and the
                                                            // rest of photo extraction goes on.
                                                            Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"),
                                                                    "createMediaInfo, failed to extract from media "
                                                                            + mediaId + ", file: " + filePathStr, t);
                                                        }
                                                    }
                                                }

                                                // Puts the shared descriptor offset back to where it
                                                // was when the stream was opened, so isAnimatedImage
                                                // starts reading from that point whatever the
                                                // earlier readers consumed.
                                                fis.getChannel().position(position);
                                                isAnimatable = source.isAnimatedImage(afd, mediaRecord.getMimeType());
                                                // Verbose priority (2) output, written only when
                                                // debug logging is enabled.
                                                if (TaskUtils.isDebugEnabled() && isAnimatable) {
                                                    Log.println(2, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                                            "createMediaInfo, " + mediaId + " is an animatable photo");
                                                }

                                                // This check runs only for HEIC files whose Make tag
                                                // matches the fixed maker string, ignoring case. It
                                                // inspects only the first mdat box: if that box is
                                                // at least 20 bytes long, its first 19 bytes decoded
                                                // as UTF-8 are compared with the fixed marker, and a
                                                // match marks the photo as a panorama. The loop
                                                // stops at that first mdat box whether or not it
                                                // matches.
                                                if (app.protobuf.Preconditions.a(mediaRecord.getMimeType(), "image/heic")
                                                        && kotlin.text.StringsKt.compareTo(make, "Apple", true) == 0) {
                                                    Mp4BoxReader mp4Reader = new Mp4BoxReader(filePathStr);
                                                    Throwable readerError = null;
                                                    try {
                                                        while (mp4Reader.nextBox()) {
                                                            // 'mdat' box
                                                            if (mp4Reader.boxType == 1835295092) {
                                                                if (mp4Reader.boxSize >= 20L) {
                                                                    byte[] raw = mp4Reader.readBytes(19);
                                                                    Charset charset = StandardCharsets.UTF_8;
                                                                    if (app.protobuf.Preconditions.a(new String(raw, charset),
                                                                            "!<arch>\npanoLog.txt")) {
                                                                        isPanorama = true;
                                                                    }
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    } catch (Throwable t) {
                                                        readerError = t;
                                                        throw t;
                                                    } finally {
                                                        app.protobuf.Preconditions.h(mp4Reader, readerError);
                                                    }
                                                }
                                            } catch (Throwable t) {
                                                fisError = t;
                                                throw t;
                                            } finally {
                                                app.protobuf.Preconditions.h(fis, fisError);
                                            }
                                        } catch (Throwable t) {
                                            afdError = t;
                                            throw t;
                                        } finally {
                                            app.protobuf.Preconditions.h(afd, afdError);
                                        }
                                    }
                                } catch (Throwable t) {
                                    // Any failure while opening or reading the file, including one
                                    // rethrown by the inner blocks, is logged here. The values
                                    // gathered up to that point are still written to the cache
                                    // below.
                                    Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"),
                                            "createMediaInfo, failed to extract metadata from media " + mediaId
                                                    + ", file: " + filePathStr, t);
                                }

                                // org.json removes a key when it is put with a null value, so a
                                // photo with no location loses both keys, and the reuse path then
                                // reads NaN and yields no location. Flags are written only when
                                // true, and the reuse path reads each one with a false default.
                                extraObject.put("geoLocation.latitude",
                                        geoLocation != null ? Double.valueOf(geoLocation.latitude) : null);
                                extraObject.put("geoLocation.longitude",
                                        geoLocation != null ? Double.valueOf(geoLocation.longitude) : null);
                                if (isMotionPhoto) {
                                    extraObject.put("isMotionPhoto", true);
                                    extraObject.put("hasAudio", hasAudio);
                                    extraObject.put("motionPhotoVideoDuration", motionPhotoDuration);
                                    extraObject.put("motionPhotoVideoFrameWidth", motionPhotoWidth);
                                    extraObject.put("motionPhotoVideoFrameHeight", motionPhotoHeight);
                                }
                                if (isAnimatable) {
                                    extraObject.put("isAnimatable", true);
                                }
                                if (isPanorama) {
                                    extraObject.put("isPanorama", true);
                                }
                                if (isSelfie) {
                                    extraObject.put("isSelfie", true);
                                }
                                if (takenByNothingCamera) {
                                    extraObject.put("isTakenByNothingCamera", true);
                                }
                                // Stored so the staleness check on the next load can see whether a
                                // taken time is known.
                                extraObject.put("takenTime", mediaRecord.getTakenTime());
                            } finally {
                                Trace.endSection();
                            }
                        }
                    }
                } else if (mediaType == 3) {
                    if (!kotlin.text.StringsKt.startsWith(mediaRecord.getMimeType(), "video/", false)) {
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "createMediaInfo, unexpected MIME type of media " + mediaId + ": "
                                        + mediaRecord.getMimeType());
                        mediaRecord.bucketDisplayName = "video/*";
                    }
                    // The HDR type is read from the cache by ordinal even on the rebuild path,
                    // where a missing key gives entry 0. Both it and hasAudio are replaced below
                    // if the track scan runs.
                    videoHdrType = HdrType.getEntries().get(extraObject.optInt("videoHdrType"));
                    hasAudio = extraObject.optBoolean("hasAudio");
                    float storedPlaybackSpeed;
                    // On a rebuild the speed restarts at 1.0, so the stored value reflects only
                    // this file's frame rates.
                    if (!needsUpdate) {
                        storedPlaybackSpeed = (float) extraObject.optDouble("playbackSpeed", 1.0);
                    } else {
                        storedPlaybackSpeed = 1.0F;
                    }
                    playbackSpeed = storedPlaybackSpeed;

                    if (needsUpdate) {
                        // Same rule as for photos: a video that is still processing is skipped,
                        // and nothing is saved for this rebuild.
                        if (processingState != MediaKind.NONE) {
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                    "createMediaInfo, skip building extra information of video " + mediaId
                                            + " when it is pending");
                            needsUpdate = false;
                        } else {
                            Trace.beginSection("MSMS build extra media info [V][" + mediaId + "]");
                            try {
                                Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                        "createMediaInfo, build extra information of video " + mediaId);
                                try {
                                    // Released in the inner finally on every path, even when the
                                    // descriptor is null or a read fails.
                                    MediaExtractor extractor = new MediaExtractor();
                                    try {
                                        AssetFileDescriptor afd = source.requireApplication().getContentResolver()
                                                .openAssetFile(contentUri, "r", null);
                                        if (afd != null) {
                                            Throwable afdError = null;
                                            try {
                                                FileDescriptor fd = afd.getFileDescriptor();
                                                extractor.setDataSource(fd);
                                                int trackCount = extractor.getTrackCount();
                                                // Tracks with no MIME type are skipped. Any audio
                                                // track sets hasAudio and writes it to the cache;
                                                // with no audio track, the value read from the cache
                                                // stays. A dolby-vision track always sets
                                                // DOLBY_VISION, while other video tracks are
                                                // examined only while the type is still NONE. For
                                                // example, a track with color standard 6, transfer 6
                                                // and an hdr10-plus-info key gives HDR10_PLUS.
                                                for (int index = 0; index < trackCount; index++) {
                                                    MediaFormat format = extractor.getTrackFormat(index);
                                                    String mime = format.getString("mime");
                                                    if (mime == null) {
                                                        continue;
                                                    }
                                                    if (kotlin.text.StringsKt.startsWith(mime, "audio/", false)) {
                                                        hasAudio = true;
                                                        extraObject.put("hasAudio", true);
                                                    } else if (kotlin.text.StringsKt.startsWith(mime, "video/", false)) {
                                                        if (app.protobuf.Preconditions.a(mime, "video/dolby-vision")) {
                                                            hdrType = HdrType.DOLBY_VISION;
                                                        } else if (hdrType == HdrType.NONE) {
                                                            // BT.2020 color with PQ (6) or HLG (7) transfer
                                                            if (format.containsKey("color-standard")
                                                                    && format.containsKey("color-transfer")
                                                                    && format.getInteger("color-standard") == 6) {
                                                                int transfer = format.getInteger("color-transfer");
                                                                if (transfer == 6) {
                                                                    hdrType = format.containsKey("hdr10-plus-info")
                                                                            ? HdrType.HDR10_PLUS : HdrType.HDR10;
                                                                } else if (transfer == 7) {
                                                                    hdrType = HdrType.HLG;
                                                                } else {
                                                                    hdrType = HdrType.NONE;
                                                                }
                                                            } else {
                                                                hdrType = HdrType.NONE;
                                                            }
                                                        }
                                                    }
                                                }
                                                videoHdrType = hdrType;
                                                // Stored as the ordinal, so reading it back depends
                                                // on HdrType keeping the same order of entries.
                                                extraObject.put("videoHdrType", hdrType.ordinal());
                                                // Moves the descriptor's shared offset back to 0
                                                // after MediaExtractor has read it, before the
                                                // retriever reads the same descriptor.
                                                new FileInputStream(fd).getChannel().position(0L);
                                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                Throwable retrieverError = null;
                                                try {
                                                    retriever.setDataSource(fd);
                                                    // location
                                                    String location = retriever.extractMetadata(23);
                                                    // The location text must match the location
                                                    // pattern's Latitude and Longitude groups. A text
                                                    // that does not match gives no location. A group
                                                    // that Double.parseDouble rejects throws, which
                                                    // sends control to the outer catch, so the playback
                                                    // speed is then not stored.
                                                    if (location != null) {
                                                        Matcher locationMatcher = MediaKeyUtils.getLocationPattern()
                                                                .matcher(location);
                                                        if (locationMatcher.find()) {
                                                            String latStr = locationMatcher.group("Latitude");
                                                            app.protobuf.Preconditions.d(latStr);
                                                            double lat = Double.parseDouble(latStr);
                                                            String lngStr = locationMatcher.group("Longitude");
                                                            app.protobuf.Preconditions.d(lngStr);
                                                            double lng = Double.parseDouble(lngStr);
                                                            geoLocation = new GeoLocation(lat, lng);
                                                        } else {
                                                            geoLocation = null;
                                                        }
                                                    } else {
                                                        geoLocation = null;
                                                    }
                                                    extraObject.put("geoLocation.latitude",
                                                            geoLocation != null ? Double.valueOf(geoLocation.latitude) : null);
                                                    extraObject.put("geoLocation.longitude",
                                                            geoLocation != null ? Double.valueOf(geoLocation.longitude) : null);

                                                    // frame count
                                                    String frameCountStr = retriever.extractMetadata(32);
                                                    // The frame rate is frames × 1000 / duration in
                                                    // milliseconds. For example, 300 frames over 10,000
                                                    // ms gives 30.0. A frame count or duration that is
                                                    // missing or not numeric falls back to 30.
                                                    float fps;
                                                    if (frameCountStr != null) {
                                                        Long frameCountVal = kotlin.text.StringsKt.toLongOrNull(frameCountStr);
                                                        if (frameCountVal != null) {
                                                            long frameCount = frameCountVal.longValue();
                                                            // duration
                                                            String durationStr = retriever.extractMetadata(9);
                                                            Long durationVal;
                                                            Float fpsCalc;
                                                            if (durationStr != null
                                                                    && (durationVal = kotlin.text.StringsKt.toLongOrNull(durationStr)) != null) {
                                                                fpsCalc = frameCount * 1000.0F / durationVal.longValue();
                                                            } else {
                                                                fpsCalc = null;
                                                            }
                                                            if (fpsCalc != null) {
                                                                fps = fpsCalc;
                                                            } else {
                                                                fps = 30.0F;
                                                            }
                                                        } else {
                                                            fps = 30.0F;
                                                        }
                                                    } else {
                                                        fps = 30.0F;
                                                    }

                                                    // capture frame rate
                                                    String captureRateStr = retriever.extractMetadata(25);
                                                    // The capture rate defaults to the frame rate, which
                                                    // leaves the speed unchanged. The speed changes only
                                                    // when the capture rate is at least 1.5 times the
                                                    // frame rate or at most the frame rate divided by
                                                    // 1.5. For example, 120 captured at 30 fps meets 120
                                                    // ≥ 45 and gives 30/120 = 0.25, while 40 stays at
                                                    // 1.0.
                                                    float captureRate;
                                                    if (captureRateStr != null) {
                                                        Float captureVal = kotlin.text.StringsKt.toFloatOrNull(captureRateStr);
                                                        if (captureVal != null) {
                                                            captureRate = captureVal;
                                                        } else {
                                                            captureRate = fps;
                                                        }
                                                    } else {
                                                        captureRate = fps;
                                                    }
                                                    if (captureRate >= fps * 1.5 || captureRate <= fps / 1.5F) {
                                                        playbackSpeed = fps / captureRate;
                                                    }
                                                    extraObject.put("playbackSpeed", Float.valueOf(playbackSpeed));
                                                } catch (Throwable t) {
                                                    retrieverError = t;
                                                    throw t;
                                                } finally {
                                                    ResourceCloser.closeWith(retriever, retrieverError);
                                                }
                                            } catch (Throwable t) {
                                                afdError = t;
                                                throw t;
                                            } finally {
                                                app.protobuf.Preconditions.h(afd, afdError);
                                            }
                                        }
                                    } finally {
                                        extractor.release();
                                    }
                                } catch (Throwable t) {
                                    // Any failure in opening, track scanning or retriever reads is
                                    // logged here. Keys already put into extraObject stay, and the
                                    // remaining steps run.
                                    Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"),
                                            "createMediaInfo, failed to extract geographical location from media "
                                                    + mediaId + ", file: " + filePathStr, t);
                                }
                                // For videos, the cached takenTime is stored after dateTakenMs has
                                // been copied into mediaRecord.expiresMs.
                                mediaRecord.expiresMs = mediaRecord.dateTakenMs;
                                extraObject.put("takenTime", mediaRecord.getTakenTime());
                            } finally {
                                Trace.endSection();
                            }
                        }
                    }
                }

                BaseMediaInfo mediaItem;
                int itemType = mediaRecord.getMediaType();
                // Video rows become VideoItemDetails. For image rows the precedence is motion
                // photo, then animatable, then plain photo. Only plain photos receive the group,
                // cover, panorama and supported-type values. Any other type stops here with a
                // RuntimeException.
                if (itemType != 1) {
                    if (itemType != 3) {
                        throw new RuntimeException("Unsupported media type: " + mediaRecord.getMediaType());
                    }
                    VideoItemDetails videoInfo = new VideoItemDetails(mediaId, source);
                    mediaItem = videoInfo;
                    videoInfo.setVideoDuration(mediaRecord.getDuration());
                    videoInfo.setWidth(mediaRecord.flags);
                    videoInfo.setHeight(mediaRecord.width);
                    mediaItem.setOrientation(mediaRecord.orientationDegrees);
                    // The HDR type, audio flag and playback speed come either from the cache or
                    // from the rebuild above.
                    videoInfo.hdrType = (HdrType) videoHdrType;
                    videoInfo.setHasAudio(hasAudio);
                    videoInfo.setPlaybackSpeed(playbackSpeed);
                } else {
                    int width = mediaRecord.flags;
                    int orientation = mediaRecord.orientationDegrees;
                    int height = mediaRecord.width;
                    MediaItemDetails photoInfo;
                    if (isMotionPhoto) {
                        ExtendedMediaInfo3 motionPhotoInfo = new ExtendedMediaInfo3(mediaId, source);
                        photoInfo = motionPhotoInfo;
                        mediaItem = photoInfo;
                        // The motion-photo fields come from the cache or from the retriever read
                        // of the trailing video; all are 0 or default when that read failed.
                        motionPhotoInfo.setHasAudio(hasAudio);
                        motionPhotoInfo.setVideoDuration(motionPhotoDuration);
                        motionPhotoInfo.setVideoWidth(motionPhotoWidth);
                        motionPhotoInfo.setVideoHeight(motionPhotoHeight);
                    } else if (isAnimatable) {
                        photoInfo = new MediaStoreItem(mediaId, source);
                        mediaItem = photoInfo;
                    } else {
                        photoInfo = new MediaItemDetails(mediaId, source);
                        photoInfo.setGroupIndex(groupIndex);
                        photoInfo.setGroupId(coverGroupId);
                        photoInfo.groupedKeys = groupedKeys;
                        photoInfo.setCoverItem(isCoverItem);
                        photoInfo.setCoverGrouped(isCoverGrouped);
                        photoInfo.setPanorama(isPanorama);
                        photoInfo.setSupportedMimeType(isSupportedMimeType);
                        mediaItem = photoInfo;
                    }
                    photoInfo.setWidth(width);
                    mediaItem.setOrientation(orientation);
                    photoInfo.setHeight(height);
                }

                // The directory comes from the hidden path when the hidden lookup succeeded,
                // otherwise from the record's file path.
                mediaItem.setDirectoryPath(directoryOf(filePathStr));
                mediaItem.setDisplayName(mediaRecord.getDisplayName());
                mediaItem.setDateAdded(mediaRecord.mediaId);
                mediaItem.setDataPath(mediaRecord.filePath);
                mediaItem.setDateExpires(mediaRecord.getDateExpires());
                // The display file name comes from NameGenerator.generate with true, whereas the
                // motion-photo name test above uses false.
                mediaItem.setFileName(NameGenerator.generate(mediaRecord.getFilePath(), true));
                mediaItem.setPlayable(mediaRecord.isFavorite());
                mediaItem.setProcessingState(processingState);
                mediaItem.setCorrupted(isCorrupted);
                mediaItem.setDuration(mediaRecord.dateTakenMs);
                mediaItem.setMimeType(mediaRecord.getMimeType());

                String itemRelativePath = mediaRecord.sourcePath;
                if (itemRelativePath != null) {
                    // Only the camera prefix is compared ignoring case; the screenshots and
                    // downloads prefixes must match case exactly. Because the checks are chained
                    // with else-if, at most one of the three flags is set. With no relative path,
                    // relativeDirectory stays "".
                    if (kotlin.text.StringsKt.startsWith(itemRelativePath, (String) source.cameraPathPrefix.get(), true)) {
                        mediaItem.setInCameraFolder(true);
                    } else if (kotlin.text.StringsKt.startsWith(itemRelativePath, (String) source.screenshotsPathPrefix.get(), false)) {
                        mediaItem.setScreenshot(true);
                    } else if (kotlin.text.StringsKt.startsWith(itemRelativePath, (String) source.downloadPathPrefix.get(), false)) {
                        mediaItem.setDownloaded(true);
                    }
                    relativeDirectory = NameGenerator.normalizeDirectory(itemRelativePath);
                }
                mediaItem.setRelativePath(relativeDirectory);

                // Strip the relative part from the directory to get the storage root
                String path = mediaItem.getDirectoryPath();
                // For example, with directory "/storage/emulated/0/DCIM/Camera" (31 chars) and
                // relative part "DCIM/Camera" (11), substring(0, 31 - 11 - 1 = 19) gives
                // "/storage/emulated/0". The extra 1 removes the separating slash. A relative part
                // of "/" keeps the whole directory, and a directory shorter than the relative part
                // gives UNKNOWN.
                int length = path.length();
                int relativeLength = filteredRelativePath.length();
                MediaCategory category;
                if (length >= relativeLength) {
                    if (!app.protobuf.Preconditions.a(filteredRelativePath, "/")) {
                        path = path.substring(0, length - relativeLength - 1);
                    }
                    category = categoryOf(path);
                } else {
                    category = MediaCategory.UNKNOWN;
                }
                mediaItem.setCategory(category);
                mediaItem.setVolumeName(mediaRecord.getVolumeName());
                mediaItem.setTakenTime(mediaRecord.getTakenTime());
                mediaItem.setLocation(geoLocation);
                mediaItem.setHiddenFileFound(hiddenFileFound);
                mediaItem.setOriginalPath(originalDataPath);
                mediaItem.setSelfie(isSelfie);
                mediaItem.setTakenByNothingCamera(takenByNothingCamera);

                // Only an "extras" value that is a JSONObject is converted. When the shared
                // extrasChanged holds true after toMap, the converted map is written into a new
                // JSONObject that replaces the old "extras" value.
                Object extras = extraObject.opt("extras");
                JSONObject extrasJson;
                if (extras instanceof JSONObject) {
                    extrasJson = (JSONObject) extras;
                } else {
                    extrasJson = null;
                }
                if (extrasJson != null) {
                    Map extraMap = JsonConversionsKt.toMap(extrasJson, extrasChanged);
                    mediaItem.setExtras(extraMap);
                    if ((Boolean) extrasChanged.getValue()) {
                        JSONObject newExtras = new JSONObject();
                        JsonConversionsKt.putProperties(newExtras, extraMap);
                        extraObject.put("extras", newExtras);
                    }
                }

                // The entry is saved when a rebuild ran for an item that was not pending, or when
                // the extras were rewritten.
                if (needsUpdate || (Boolean) extrasChanged.getValue()) {
                    Trace.beginSection("MSMS save extra media info [" + mediaId + "]");
                    try {
                        extraStore.put(String.valueOf(mediaId), extraObject);
                    } finally {
                        Trace.endSection();
                    }
                }
                return mediaItem;
            } finally {
                Trace.endSection();
            }
        } catch (Throwable t) {
            // sneakyThrow never returns. The throw keyword is there only because Java requires a
            // throw or return here.
            throw sneakyThrow(t);
        }
    }

    /**
     * Finds the length of the video embedded in a motion photo from its XMP text. The value is
     * held in a LongRef that parseXmpRdfDescription writes, and the last write wins. The result is
     * 0 when no length is found, and also on any parse error, which is logged at warning level
     * even if a length had already been found.
     */
    public static final long extractMotionPhotoLengthFromXmp(String content) {
        kotlin.jvm.internal.Ref.LongRef length = new kotlin.jvm.internal.Ref.LongRef();
        try {
            XmlPullParserFactory factory = xmlPullParserFactory;
            if (factory == null) {
                factory = XmlPullParserFactory.newInstance();
                // Namespace awareness is required because every element test below checks
                // getNamespace().
                factory.setNamespaceAware(true);
                xmlPullParserFactory = factory;
            }
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(content));
            int eventType = parser.getEventType();
            // Events are skipped until the first xmpmeta start tag in the XMP meta namespace. Its
            // rdf:RDF children go to parseXmpRdfDescription, other children go to XmlSkipper.skip,
            // and the first end tag seen at this level ends the scan. Only that first xmpmeta
            // element is examined.
            while (eventType != 1) { // END_DOCUMENT
                if (eventType != 2 || !app.protobuf.Preconditions.a(parser.getNamespace(), "adobe:ns:meta/")
                        || !app.protobuf.Preconditions.a(parser.getName(), "xmpmeta")) {
                    eventType = parser.next();
                    continue;
                }
                while (true) {
                    int innerEventType = parser.next();
                    if (innerEventType != 2) { // START_TAG
                        if (innerEventType != 3) { // END_TAG
                            continue;
                        }
                        break;
                    }
                    if (app.protobuf.Preconditions.a(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                            && app.protobuf.Preconditions.a(parser.getName(), "RDF")) {
                        parseXmpRdfDescription(length, parser);
                        continue;
                    }
                    XmlSkipper.skip(parser);
                }
                break;
            }
            return length.element;
        } catch (Throwable t) {
            Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                    "extractMotionPhotoLengthFromXmp, error occurred while reading xmp", t);
            return 0L;
        }
    }

    /**
     * Walks the children of rdf:RDF and returns at the first end tag reached at its level. Each
     * rdf:Description is read in one of two ways: through MicroVideo attributes, or through the
     * Container:Directory item list. A length that Long.parseLong rejects throws to the caller,
     * which then returns 0.
     */
    public static final void parseXmpRdfDescription(kotlin.jvm.internal.Ref.LongRef length, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        while (true) {
            int event = parser.next();
            if (event != 2) { // START_TAG
                if (event != 3) { // END_TAG
                    continue;
                }
                return;
            }
            if (app.protobuf.Preconditions.a(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                    && app.protobuf.Preconditions.a(parser.getName(), "Description")) {
                int attributeCount = parser.getAttributeCount();
                boolean isMicroVideo = false;
                // Attribute order matters: MicroVideoOffset counts only after MicroVideo="1" has
                // appeared earlier in the same element. For example, MicroVideo="1" followed by
                // MicroVideoOffset="1048576" gives 1,048,576, while the reverse order sets nothing
                // from this element.
                for (int i = 0; i < attributeCount; i++) {
                    if (app.protobuf.Preconditions.a(parser.getAttributeName(i), "MicroVideo")
                            && app.protobuf.Preconditions.a(parser.getAttributeValue(i), "1")) {
                        isMicroVideo = true;
                    } else if (isMicroVideo && app.protobuf.Preconditions.a(parser.getAttributeName(i), "MicroVideoOffset")) {
                        String value = parser.getAttributeValue(i);
                        length.element = Long.parseLong(value);
                    }
                }
                // Descends Directory, then Seq, then li, then Item. The labelled continues go back
                // up one level when a child ends: the end of an li resumes the Seq scan, the end
                // of a Seq resumes the Directory scan, and the end of a Directory resumes the
                // Description scan. The end of the Description leaves directoryLoop.
                if (!isMicroVideo) {
                    // Look for the motion photo item in Container:Directory/rdf:Seq/rdf:li
                    directoryLoop:
                    while (true) {
                        int containerEvent = parser.next();
                        if (containerEvent != 2) {
                            if (containerEvent != 3) {
                                continue;
                            }
                            break;
                        }
                        if (app.protobuf.Preconditions.a(parser.getNamespace(), "http://ns.google.com/photos/1.0/container/")
                                && app.protobuf.Preconditions.a(parser.getName(), "Directory")) {
                            seqLoop:
                            while (true) {
                                int seqEvent = parser.next();
                                if (seqEvent != 2) {
                                    if (seqEvent != 3) {
                                        continue;
                                    }
                                    continue directoryLoop;
                                }
                                if (app.protobuf.Preconditions.a(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                                        && app.protobuf.Preconditions.a(parser.getName(), "Seq")) {
                                    liLoop:
                                    while (true) {
                                        int liEvent = parser.next();
                                        if (liEvent != 2) {
                                            if (liEvent != 3) {
                                                continue;
                                            }
                                            continue seqLoop;
                                        }
                                        if (app.protobuf.Preconditions.a(parser.getNamespace(),
                                                "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                                                && app.protobuf.Preconditions.a(parser.getName(), "li")) {
                                            while (true) {
                                                int itemEvent = parser.next();
                                                if (itemEvent != 2) {
                                                    if (itemEvent != 3) {
                                                        continue;
                                                    }
                                                    continue liLoop;
                                                }
                                                if (app.protobuf.Preconditions.a(parser.getNamespace(),
                                                        "http://ns.google.com/photos/1.0/container/")
                                                        && app.protobuf.Preconditions.a(parser.getName(), "Item")) {
                                                    // Only attributes in the container item namespace
                                                    // are considered. Length counts only when
                                                    // Semantic="MotionPhoto" precedes it in the same
                                                    // Item. Each such Item overwrites the length, so the
                                                    // last one wins. The Item element is then passed to
                                                    // XmlSkipper.skip.
                                                    int itemAttrCount = parser.getAttributeCount();
                                                    boolean isMotionPhotoItem = false;
                                                    for (int i = 0; i < itemAttrCount; i++) {
                                                        if (app.protobuf.Preconditions.a(parser.getAttributeNamespace(i),
                                                                "http://ns.google.com/photos/1.0/container/item/")) {
                                                            if (app.protobuf.Preconditions.a(parser.getAttributeName(i), "Semantic")
                                                                    && app.protobuf.Preconditions.a(parser.getAttributeValue(i),
                                                                    "MotionPhoto")) {
                                                                isMotionPhotoItem = true;
                                                            } else if (isMotionPhotoItem
                                                                    && app.protobuf.Preconditions.a(parser.getAttributeName(i), "Length")) {
                                                                String value = parser.getAttributeValue(i);
                                                                length.element = Long.parseLong(value);
                                                            }
                                                        }
                                                    }
                                                    XmlSkipper.skip(parser);
                                                    continue;
                                                }
                                                XmlSkipper.skip(parser);
                                            }
                                        }
                                        XmlSkipper.skip(parser);
                                    }
                                }
                                XmlSkipper.skip(parser);
                            }
                        }
                        XmlSkipper.skip(parser);
                    }
                }
                // After a Description, scanning of the remaining RDF children continues.
                continue;
            }
            // Children of rdf:RDF other than rdf:Description are handed to XmlSkipper.skip.
            XmlSkipper.skip(parser);
        }
    }

    /**
     * The folder of a file path: "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM";
     * a bare name gives "".
     */
    private static String directoryOf(String filePath) {
        int slash = filePath.lastIndexOf('/');
        // A slash at index 0 means the file is in the root, so "/a.jpg" gives "/".
        return slash > 0 ? filePath.substring(0, slash) : (slash == 0 ? "/" : "");
    }

    /**
     * The storage a root directory stands for: the device's own (primary external) storage is
     * INTERNAL; any other volume cannot be placed.
     */
    private static MediaCategory categoryOf(String rootPath) {
        // The match is an exact string comparison with the primary external storage path. A root
        // equal to it, such as "/storage/emulated/0" on a device using that path, gives INTERNAL,
        // and the same path with a trailing slash gives UNKNOWN.
        String internalRoot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        return internalRoot.equals(rootPath) ? MediaCategory.INTERNAL : MediaCategory.UNKNOWN;
    }

    public static final Pattern itemPattern() {
        // The first call builds the pattern through its delegate, and later calls return the same
        // object.
        return (Pattern) itemPattern$delegate.get();
    }

    public static final Pattern makerNotePattern() {
        return (Pattern) makerNotePattern$delegate.get();
    }

    public static final boolean isMediaVisible(BaseMediaInfo mediaInfo) {
        // The processing state comes from getLocation(). The rules are applied in order: settled
        // items, then items processing in the camera, then items processing in the gallery.
        MediaKind processingState = mediaInfo.getLocation();
        MediaKind none = MediaKind.NONE;
        boolean visible = true;
        unsupported: {
            // A settled item (state NONE) with one of the five listed MIME types leaves the block
            // at once and ends up hidden by the last rule. Otherwise it is visible if its MIME
            // type starts with image/ or video/ and it either has a date taken above 0 or is a
            // placeholder added recently. For example, "image/jpeg" with date taken 0 and no
            // placeholder flag is hidden, and a null MIME type is also hidden.
            if (processingState == none) {
                String mimeType = mediaInfo.getMimeType();
                if (mimeType != null) {
                    switch (mimeType) {
                        case "image/x-portable-anymap":
                            break unsupported;
                        case "image/x-portable-bitmap":
                            break unsupported;
                        case "image/emf":
                            break unsupported;
                        case "image/x-portable-pixmap":
                            break unsupported;
                        case "image/x-photoshop":
                            break unsupported;
                        default:
                            break;
                    }
                }
                if ((mimeType != null && kotlin.text.StringsKt.startsWith(mimeType, "image/", false)
                        || mimeType != null && kotlin.text.StringsKt.startsWith(mimeType, "video/", false))
                        && (mediaInfo.getDateTaken() > 0L || mediaInfo.isPlaceholder() && isRecentCameraMedia(mediaInfo))) {
                    return visible;
                }
            }
        }
        if (mediaInfo.getLocation() == MediaKind.PROCESSING_BY_CAMERA) {
            boolean offlineSupported;
            // Offline support is checked only for ExtendedMediaInfo items, and the answer is
            // cached in cameraOfflineSupport after the first successful query.
            if (mediaInfo instanceof ExtendedMediaInfo) {
                Boolean cachedSupport = MediaInfoFactory.cameraOfflineSupport;
                if (cachedSupport != null) {
                    offlineSupported = cachedSupport;
                } else {
                    Context context = GalleryApplication.instance;
                    PackageManager packageManager;
                    if (context != null && (packageManager = context.getPackageManager()) != null) {
                        // Looks up the camera package's launcher activity, falling back to a fixed
                        // activity name when none resolves. getActivityInfo with 128
                        // (GET_META_DATA) fills metaData, and Bundle.getBoolean reads a missing
                        // key as false. Any exception, such as an uninstalled package or null
                        // metaData, gives false and leaves the cache unset.
                        Intent queryIntent = new Intent("android.intent.action.MAIN", null);
                        queryIntent.addCategory("android.intent.category.LAUNCHER");
                        queryIntent.setPackage("com.taltato.camera");
                        try {
                            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(queryIntent, 0);
                            ResolveInfo resolveInfo = (ResolveInfo) kotlin.collections.CollectionsKt.firstOrNull(resolveInfos);
                            ActivityInfo launcherInfo;
                            String activityName;
                            if (resolveInfo == null || (launcherInfo = resolveInfo.activityInfo) == null
                                    || (activityName = launcherInfo.name) == null) {
                                activityName = "com.taltato.camera.activity.CameraActivity";
                            }
                            ActivityInfo activityInfo = packageManager.getActivityInfo(
                                    new ComponentName("com.taltato.camera", activityName), 128);
                            offlineSupported = activityInfo.metaData.getBoolean("com.taltato.camera.offline.ufs");
                            MediaInfoFactory.cameraOfflineSupport = offlineSupported;
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                    "isCameraOfflineSupported, ret: " + offlineSupported);
                        } catch (Throwable t) {
                            Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "isCameraOfflineSupported, exception", t);
                            offlineSupported = false;
                        }
                    } else {
                        // Without an application context or PackageManager the answer is false,
                        // and nothing is cached, so a later call asks again.
                        Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "isCameraOfflineSupported, can not find application");
                        offlineSupported = false;
                    }
                }
            } else {
                offlineSupported = false;
            }
            // A camera-processing item is shown when the camera supports offline processing or
            // when the item was added within the recent window.
            if (offlineSupported || isRecentCameraMedia(mediaInfo)) {
                return visible;
            }
        }
        // Whatever reaches this point is visible only when the gallery itself is processing it.
        if (mediaInfo.getLocation() != MediaKind.PROCESSING_BY_GALLERY) {
            visible = false;
        }
        return visible;
    }

    /**
     * Only ExtendedMediaInfo items qualify, and dateAdded must lie within 30,000 of
     * System.currentTimeMillis on either side. For example, 12,000 before now is recent and 31,000
     * before now is not.
     */
    public static final boolean isRecentCameraMedia(BaseMediaInfo mediaInfo) {
        // within 30 seconds
        return mediaInfo instanceof ExtendedMediaInfo
                && Math.abs(mediaInfo.dateAdded - System.currentTimeMillis()) < 30000L;
    }

    /**
     * The cast to the type parameter T is erased, so the original throwable, checked or not, is
     * thrown unchanged. At the call site T is inferred as an unchecked type, so callers need no
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
