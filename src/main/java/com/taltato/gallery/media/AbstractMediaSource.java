/*
 * Reads per-item metadata for media sources: whether a GIF or WebP image is animated, and capture
 * details of photos and videos. extractMediaMetadata picks a path by media type. For
 * ExtendedMediaInfo it opens the content URI through an unstable content-provider client and fills
 * a VideoEditParameters from EXIF, embedded XMP and a bounds-only bitmap decode. For
 * ExtendedMediaInfo2 it fills an ImageEditParameters from MediaExtractor track formats, a
 * MediaMetadataRetriever fallback and the meta and udta children of the MP4 movie box. Most read
 * failures are logged and leave the affected fields unset, and one XML pull-parser factory is
 * built lazily and shared through a static volatile field.
 */
package com.taltato.gallery.media;

import java.util.concurrent.Executor;

import app.util.StringFormatter;

import app.util.StreamUtils;

import app.protobuf.XmlSkipper;

import kotlin.text.StringsKt;

import app.core.BaseComponent;
import app.core.RiffChunkReader;
import app.core.ResourceFactory;

import com.taltato.gallery.media.ExifReader;
import com.taltato.gallery.media.ExifReader.ExifValue;

import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.ImageEditParameters;
import app.media2.VideoEditParameters;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaKeyHolder;
import app.media2.Mp4BoxReader;

import android.content.ContentProviderClient;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;

import app.task.CancellationToken;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import app.lazy.LazyPreferences;
import kotlin.Unit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.bumptech.glide.gifdecoder.GifHeaderParser;

import app.protobuf.Preconditions;

/**
 * Base for named media sources; subclasses get the name, the component's handler under a second
 * name, a metadata executor and the shared extraction routines below.
 */
public abstract class AbstractMediaSource extends BaseComponent implements MediaSource {
    /**
     * Wraps the ResourceFactory built in the constructor; getMediaMetadataExecutor reads its value
     * and uses it as the executor.
     */
    public final LazyPreferences metadataCache;

    /**
     * Name given at construction and returned by getName.
     */
    public final String label;

    /**
     * Namespace-aware pull-parser factory shared by all instances and created on the first XMP
     * parse; volatile, so a factory published by one thread is seen fully built by the others.
     */
    public static volatile XmlPullParserFactory xmlParserFactory;

    /** The handler of the source's thread (the component's handler), under the name sources use. */
    public final android.os.Handler mainHandler;

    /**
     * The BaseComponent constructor runs first, so the inherited handler is already assigned when
     * it is copied into mainHandler.
     */
    public AbstractMediaSource(String label) {
        this.mainHandler = this.handler;
        this.label = label;
        ResourceFactory metadataCache = new ResourceFactory(8);
        this.metadataCache = new LazyPreferences(metadataCache);
    }

    /** The source's name, under which media keys name it. */
    public final String getName() {
        return this.label;
    }

    /** The executor that metadata extraction of this source runs on. */
    public final Executor getMediaMetadataExecutor() {
        // The cast throws ClassCastException if the held value is not an Executor.
        return (Executor) this.metadataCache.getValue();
    }

    /**
     * Walks an rdf:RDF element, with the parser on its start tag, down the path rdf:Description,
     * container:Directory, rdf:Seq, rdf:li, container:Item, and sets result.flipped when an Item
     * has a GainMap Semantic attribute. Each nested loop handles one level. Event 2 (START_TAG)
     * either descends or hands the tag to XmlSkipper.skip. Event 3 (END_TAG) closes the current
     * level and resumes the enclosing loop. Other events, such as text, are ignored. The end tag
     * of rdf:RDF itself returns.
     */
    public static final void parseContainerXmp(VideoEditParameters result, XmlPullParser parser) throws IOException, XmlPullParserException {
        rdfLoop:
        while (true) {
            int event = parser.next();
            if (event != 2) {
                if (event != 3) {
                    continue;
                }
                return;
            }
            if (Preconditions.areEqual(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                    && Preconditions.areEqual(parser.getName(), "Description")) {
                descriptionLoop:
                while (true) {
                    event = parser.next();
                    if (event != 2) {
                        if (event != 3) {
                            continue;
                        }
                        // Closing a Description goes back to scanning the RDF children, so several
                        // Description elements are each searched.
                        continue rdfLoop;
                    }
                    if (Preconditions.areEqual(parser.getNamespace(), "http://ns.google.com/photos/1.0/container/")
                            && Preconditions.areEqual(parser.getName(), "Directory")) {
                        directoryLoop:
                        while (true) {
                            event = parser.next();
                            if (event != 2) {
                                if (event != 3) {
                                    continue;
                                }
                                continue descriptionLoop;
                            }
                            if (Preconditions.areEqual(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                                    && Preconditions.areEqual(parser.getName(), "Seq")) {
                                seqLoop:
                                while (true) {
                                    event = parser.next();
                                    if (event != 2) {
                                        if (event != 3) {
                                            continue;
                                        }
                                        continue directoryLoop;
                                    }
                                    if (Preconditions.areEqual(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                                            && Preconditions.areEqual(parser.getName(), "li")) {
                                        while (true) {
                                            event = parser.next();
                                            if (event != 2) {
                                                if (event != 3) {
                                                    continue;
                                                }
                                                // The end of an li returns to the Seq loop, so every
                                                // li of the sequence is examined, not only the
                                                // first.
                                                continue seqLoop;
                                            }
                                            if (Preconditions.areEqual(parser.getNamespace(), "http://ns.google.com/photos/1.0/container/")
                                                    && Preconditions.areEqual(parser.getName(), "Item")) {
                                                // Attributes are read while the parser still sits on
                                                // the Item start tag; XmlPullParser exposes them
                                                // only on a START_TAG, so they must be checked
                                                // before skip moves on.
                                                int attributeCount = parser.getAttributeCount();
                                                for (int i = 0; i < attributeCount; i++) {
                                                    // A container item with the GainMap semantic marks the image
                                                    if (Preconditions.areEqual(parser.getAttributeNamespace(i), "http://ns.google.com/photos/1.0/container/item/")
                                                            && Preconditions.areEqual(parser.getAttributeName(i), "Semantic")
                                                            && Preconditions.areEqual(parser.getAttributeValue(i), "GainMap")) {
                                                        // One matching Item is enough. The flag is never
                                                        // cleared here, so a true value set earlier by the
                                                        // DNG maker-note check stays true.
                                                        result.flipped = true;
                                                    }
                                                }
                                                // Passes the rest of the Item to XmlSkipper.skip,
                                                // then continues with the next child of the li.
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
            // Top-level RDF children other than Description are passed over the same way.
            XmlSkipper.skip(parser);
        }
    }

    /**
     * Checks only two formats: GIF through Glide's header parser and WebP through its RIFF chunks.
     * Any other MIME type, and any read error, yields false. The MIME comparison is exact and
     * case-sensitive, and mimeType must be non-null.
     */
    public final boolean isAnimatedImage(AssetFileDescriptor descriptor, String mimeType) {
        if (mimeType.equals("image/gif")) {
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                GifHeaderParser gifParser = new GifHeaderParser();
                // The whole file is loaded into memory because GifHeaderParser takes a byte array.
                byte[] bytes = stream.readAllBytes();
                gifParser.setData(bytes);
                // isAnimated() stops after at most two frames, which is enough to tell one
                // frame from many and avoids decoding a whole long animation.
                // A GIF counts as animated only when it has two or more frames. A single-frame or
                // unreadable GIF reports false.
                return gifParser.isAnimated();
            } catch (Throwable e) {
                String logTag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, failed to extract whether the photo is animated", e);
                return false;
            }
        }
        if (mimeType.equals("image/webp")) {
            // Scans chunks in file order. animated starts true and is kept only when the loop
            // exits through the labelled break on a VP8X chunk with the animation flag set. Every
            // other break out of the switch falls through to set it false. Unknown chunk types are
            // passed over with continue.
            try (RiffChunkReader reader = new RiffChunkReader(descriptor.getFileDescriptor())) {
                boolean animated = true;
                chunkLoop:
                while (true) {
                    if (reader.readNextChunkHeader()) {
                        switch (reader.chunkType) {
                            // "RIFF"
                            case 1380533830: {
                                // The RIFF chunk data must be exactly the 4-byte form type; any
                                // other length or value ends the scan with false.
                                byte[] header = RiffChunkReader.readChunkData(reader);
                                if (header.length != 4) {
                                    String logTag = LogConfig.TAG;
                                    Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, header size is wrong");
                                    break;
                                }
                                // Builds the four bytes big-endian. The first byte needs no mask
                                // because shifting by 24 pushes its sign-extended bits out.
                                // Example: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
                                int value = header[0] << 24 | (header[1] & 0xff) << 16 | (header[2] & 0xff) << 8;
                                // "WEBP"
                                if ((header[3] & 0xff | value) != 1464156752) {
                                    String logTag = LogConfig.TAG;
                                    Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, header name is not webp");
                                    break;
                                }
                                // A valid form type keeps scanning for the first image chunk.
                                continue;
                            }
                            // "VP8 "
                            case 1448097824: {
                                // A plain lossy or lossless image chunk seen before any VP8X is
                                // treated as a still image.
                                String logTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, chunk type is vp8");
                                break;
                            }
                            // "VP8L"
                            case 1448097868: {
                                String logTag = LogConfig.TAG;
                                Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, chunk type is vp8l");
                                break;
                            }
                            // "VP8X"
                            case 1448097880: {
                                byte[] payload = RiffChunkReader.readChunkData(reader);
                                // The VP8X payload must be exactly 10 bytes, and the flags are
                                // read from its first byte.
                                if (payload.length != 10) {
                                    String logTag = LogConfig.TAG;
                                    Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, vp8x payload size is wrong");
                                    break;
                                }
                                // Animation flag of the extended header
                                if ((payload[0] & 2) == 2) {
                                    // Leaving through the label skips the assignment below, so
                                    // true is returned.
                                    break chunkLoop;
                                }
                                break;
                            }
                            default:
                                continue;
                        }
                    }
                    // Reached when the chunk headers run out, or after any ordinary break out of
                    // the switch.
                    animated = false;
                    break;
                }
                return animated;
            } catch (Throwable e) {
                String logTag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "checkAnimatablePhoto, failed to extract whether the photo is animated", e);
            }
        }
        // Also reached after a logged WebP read error.
        return false;
    }

    /**
     * Delegates directly, so both names give the same result.
     */
    public final MediaKeyHolder extractMetadata(MediaInfo2 media, CancellationToken cancellationToken) {
        return extractMediaMetadata(media, cancellationToken);
    }

    /**
     * Returns a VideoEditParameters for ExtendedMediaInfo, an ImageEditParameters for
     * ExtendedMediaInfo2, and null for any other media. ExtendedMediaInfo is tested first. The
     * returned object always carries the media key, and fields that could not be read keep their
     * initial values. Errors inside each stage are logged and later stages still run. Anything
     * thrown outside those stages is rethrown unchanged through sneakyThrow.
     */
    public final MediaKeyHolder extractMediaMetadata(MediaInfo2 media, CancellationToken cancellationToken) {
        try {
            if (media instanceof ExtendedMediaInfo) {
                VideoEditParameters result = new VideoEditParameters(media.getKey());
                // An unstable client does not tie this process's life to the provider's process. A
                // null client means the URI's provider could not be reached, and the key-only
                // result is returned after logging.
                ContentProviderClient client = this.requireApplication().getContentResolver().acquireUnstableContentProviderClient(media.getUri());
                if (client != null) {
                    // The client stays open across both file reads and is closed once they finish.
                    try (client) {
                        ParcelFileDescriptor descriptor = client.openFile(media.getUri(), "r");
                        MediaKey key = result.key;
                        // Stays null unless the EXIF and XMP read completes; the error log below
                        // depends on it.
                        Unit outcome = null;
                        if (descriptor != null) {
                            try (descriptor) {
                                try {
                                    ExifReader exifReader = new ExifReader(descriptor.getFileDescriptor());
                                    extractExifMetadata((ExtendedMediaInfo) media, result, exifReader);
                                    // The XMP packet comes from the EXIF reader as a string
                                    // attribute and is parsed only when present, after the EXIF
                                    // fields, so both can set flipped.
                                    String xmp = exifReader.getAttribute("Xmp");
                                    if (xmp != null) {
                                        extractXmpMetadata(result, xmp);
                                    }
                                    outcome = Unit.INSTANCE;
                                } catch (Throwable e) {
                                    String logTag = LogConfig.TAG;
                                    Log.w(TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, error occurred while reading metadata from " + key, e);
                                    outcome = null;
                                }
                            }
                        }
                        // Logged both when the file could not be opened and when reading it threw,
                        // so a thrown error produces a warning and then this error line.
                        if (outcome == null) {
                            String logTag = LogConfig.TAG;
                            Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, unable to open file of media " + media.getKey());
                        }

                        // The first descriptor was closed by its try-with-resources, so the file
                        // is opened again for the header decode, starting from a fresh position.
                        ParcelFileDescriptor headerDescriptor = client.openFile(media.getUri(), "r");
                        if (headerDescriptor == null) {
                            String logTag = LogConfig.TAG;
                            Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, unable to open file of media " + media.getKey());
                        } else {
                            try (headerDescriptor) {
                                try {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Bounds-only decode: BitmapFactory parses the header and
                                    // fills the out fields without allocating pixels.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFileDescriptor(headerDescriptor.getFileDescriptor(), null, options);
                                    if (options.outColorSpace == null) {
                                        ColorSpace.get(ColorSpace.Named.SRGB);
                                    }
                                } catch (Throwable e) {
                                    String logTag = LogConfig.TAG;
                                    Log.e(TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, error occurred while reading header from " + key, e);
                                }
                            }
                        }
                    }
                    // Returned even if both reads failed.
                    return result;
                }
                String logTag = LogConfig.TAG;
                Log.println(6, TaskUtils.galleryTag(this.getComponentName()), StringFormatter.concat("extractMediaMetadataOrNull, unable to access media ", media.getKey()));
                // Reached only when no client could be acquired; the result holds just the key.
                return result;
            }

            // Media of neither type gets no parameters object.
            if (!(media instanceof ExtendedMediaInfo2)) {
                return null;
            }
            ImageEditParameters result = new ImageEditParameters(media.getKey());
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(this.requireApplication(), media.getUri(), null);
                int trackCount = extractor.getTrackCount();
                // Each video track overwrites captureRate and frameRate, so with several video
                // tracks the last one's values win. Tracks of other MIME types are ignored.
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    String mime = trackFormat.getString("mime");
                    // The prefix test is case-sensitive because ignoreCase is false.
                    if (mime != null && StringsKt.startsWith(mime, "video/", false)) {
                        // getValueTypeForKey returns 1 for an int entry and 2 for a long one, so
                        // either width is accepted. A missing or differently typed entry gives
                        // null; durationUs below follows the same rule.
                        int frameCountType = trackFormat.getValueTypeForKey("frame-count");
                        Long frameCount;
                        if (frameCountType != 1) {
                            frameCount = frameCountType != 2 ? null : Long.valueOf(trackFormat.getLong("frame-count"));
                        } else {
                            frameCount = (long) trackFormat.getInteger("frame-count");
                        }
                        int durationType = trackFormat.getValueTypeForKey("durationUs");
                        Long duration;
                        if (durationType != 1) {
                            if (durationType != 2) {
                                duration = null;
                            } else {
                                duration = trackFormat.getLong("durationUs");
                            }
                        } else {
                            duration = (long) trackFormat.getInteger("durationUs");
                        }
                        // For capture-rate and frame-rate, type 1 is an int and type 3 is a float;
                        // the int form is widened to Float and anything else gives null.
                        int captureRateType = trackFormat.getValueTypeForKey("capture-rate");
                        result.captureRate = captureRateType != 1
                                ? captureRateType != 3 ? null
                                : Float.valueOf(trackFormat.getFloat("capture-rate"))
                                : Float.valueOf(trackFormat.getInteger("capture-rate"));
                        Float frameRate;
                        // A rate measured from frame count and duration takes precedence over the
                        // declared frame-rate key. Example: 300 frames over 10,000,000
                        // microseconds gives 300 × 1,000,000 / 10,000,000 = 30 frames per second.
                        if (frameCount != null && duration != null) {
                            frameRate = frameCount.longValue() * 1E06F / duration.longValue();
                        } else {
                            int frameRateType = trackFormat.getValueTypeForKey("frame-rate");
                            frameRate = frameRateType != 1
                                    ? frameRateType != 3 ? null
                                    : Float.valueOf(trackFormat.getFloat("frame-rate"))
                                    : Float.valueOf(trackFormat.getInteger("frame-rate"));
                        }
                        result.frameRate = frameRate;
                        // Standards 1, 4 and 6 are MediaFormat's BT.709, BT.601 NTSC and BT.2020
                        // codes. For BT.2020, transfer codes 6 (ST 2084) and 7 (HLG) pick the PQ
                        // and HLG spaces. A missing key reads as -1 and matches none of them.
                        int colorStandard = trackFormat.getInteger("color-standard", -1);
                        if (colorStandard != 1) {
                            if (colorStandard != 4) {
                                if (colorStandard == 6) {
                                    int colorTransfer = trackFormat.getInteger("color-transfer", -1);
                                    if (colorTransfer != 6) {
                                        if (colorTransfer != 7) {
                                            ColorSpace.get(ColorSpace.Named.BT2020);
                                        } else {
                                            ColorSpace.get(ColorSpace.Named.BT2020_HLG);
                                        }
                                    } else {
                                        ColorSpace.get(ColorSpace.Named.BT2020_PQ);
                                    }
                                }
                            } else {
                                ColorSpace.get(ColorSpace.Named.NTSC_1953);
                            }
                        } else {
                            ColorSpace.get(ColorSpace.Named.BT709);
                        }
                    }
                }
            } catch (Throwable e) {
                String logTag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, error occurred while extracting metadata of media " + media.getKey(), e);
            } finally {
                // Runs on every path, so the native extractor is released even after an exception.
                extractor.release();
            }

            // Fallback used only when no video track gave a capture rate. Key 25 is
            // MediaMetadataRetriever's capture frame rate, returned as text; unparsable text gives
            // null.
            if (result.captureRate == null) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(this.requireApplication(), media.getUri());
                    String captureRate = retriever.extractMetadata(25);
                    result.captureRate = captureRate != null ? StringsKt.toFloatOrNull(captureRate) : null;
                } catch (Throwable e) {
                    String logTag = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, error occurred while extracting metadata of media " + media.getKey(), e);
                } finally {
                    retriever.release();
                }
            }

            // A fresh client is acquired for reading the MP4 box tree. If none can be acquired,
            // this stage is skipped and the result is returned as it stands.
            ContentProviderClient client = this.requireApplication().getContentResolver().acquireUnstableContentProviderClient(media.getUri());
            if (client != null) {
                try (client) {
                    ParcelFileDescriptor descriptor = client.openFile(media.getUri(), "r");
                    if (descriptor == null) {
                        String logTag = LogConfig.TAG;
                        Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, unable to open file of media " + media.getKey());
                    } else {
                        try (descriptor) {
                            try (Mp4BoxReader reader = new Mp4BoxReader(new FileInputStream(descriptor.getFileDescriptor()))) {
                                // Look for the "moov" box
                                boolean hasMovie;
                                // Top-level boxes are read in order until the movie box is found.
                                // hasMovie is false when none exists, and then nothing more is
                                // read.
                                do {
                                    hasMovie = reader.nextBox();
                                } while (hasMovie && reader.boxType != 1836019574);
                                if (hasMovie) {
                                    // openAt(0L) gives the reader used to walk the boxes inside
                                    // the current one; meta and udta below are opened the same
                                    // way.
                                    try (Mp4BoxReader movieReader = reader.openAt(0L)) {
                                        while (movieReader.nextBox()) {
                                            int movieBoxType = movieReader.boxType;
                                            // "meta"
                                            if (movieBoxType == 1835365473) {
                                                try (Mp4BoxReader metaReader = movieReader.openAt(0L)) {
                                                    // Key names in the order the keys box lists them; an
                                                    // ilst entry numbered n is matched to keys.get(n -
                                                    // 1). The list is local to this meta box.
                                                    ArrayList<String> keys = new ArrayList<>();
                                                    while (metaReader.nextBox()) {
                                                        int metaBoxType = metaReader.boxType;
                                                        // "keys"
                                                        if (metaBoxType == 1801812339) {
                                                            // This reader starts at offset 8, unlike the other
                                                            // child readers. Each of its boxes with a positive
                                                            // size is read whole and decoded as a UTF-8 key
                                                            // name.
                                                            Mp4BoxReader keysReader = metaReader.openAt(8L);
                                                            while (keysReader.nextBox()) {
                                                                if (keysReader.boxSize > 0L) {
                                                                    byte[] bytes = keysReader.readBytes(-1);
                                                                    keys.add(new String(bytes, StandardCharsets.UTF_8));
                                                                }
                                                            }
                                                            // "ilst"
                                                        } else if (metaBoxType == 1768715124 && !keys.isEmpty() && metaReader.boxSize <= 1048576L) {
                                                            byte[] bytes = metaReader.readBytes(-1);
                                                            try (ByteArrayInputStream stream = new ByteArrayInputStream(bytes)) {
                                                                int size = keys.size();
                                                                // Entries must be numbered 1, 2, 3 … in step with
                                                                // the key positions. The first mismatched index,
                                                                // failed read, or entry whose length is 8 or less
                                                                // stops the loop and keeps the values already found.
                                                                for (int i = 0; i < size; i++) {
                                                                    // The first 4 bytes of each entry are skipped before
                                                                    // its index is read.
                                                                    stream.skip(4L);
                                                                    Integer index = StreamUtils.readBigEndianIntOrNull(stream, null, 3);
                                                                    if (index == null || index.intValue() != i + 1) {
                                                                        break;
                                                                    }
                                                                    Integer length = StreamUtils.readBigEndianIntOrNull(stream, null, 3);
                                                                    if (length == null) {
                                                                        break;
                                                                    }
                                                                    int intValue = length.intValue();
                                                                    // Example: a declared length of 24 gives dataLength
                                                                    // 16.
                                                                    int dataLength = intValue - 8;
                                                                    if (dataLength <= 0) {
                                                                        break;
                                                                    }
                                                                    stream.skip(4L);
                                                                    String entryName = keys.get(i);
                                                                    switch (entryName) {
                                                                        case "com.apple.quicktime.make":
                                                                        case "com.android.manufacturer":
                                                                            // For make and model, 8 more bytes are skipped and
                                                                            // the value takes the declared length minus 16.
                                                                            // Continuing the example, length 24 leaves 8 bytes
                                                                            // of UTF-8 text. Because dataLength must exceed 8,
                                                                            // at least one byte remains.
                                                                            if (dataLength > 8) {
                                                                                stream.skip(8L);
                                                                                intValue -= 16;
                                                                                byte[] value = new byte[intValue];
                                                                                stream.read(value);
                                                                                result.cameraMake = new String(value, StandardCharsets.UTF_8);
                                                                            }
                                                                            break;
                                                                        // The Android and QuickTime model keys both write
                                                                        // cameraModel.
                                                                        case "com.android.model":
                                                                        case "com.apple.quicktime.model":
                                                                            if (dataLength > 8) {
                                                                                stream.skip(8L);
                                                                                intValue -= 16;
                                                                                byte[] value = new byte[intValue];
                                                                                stream.read(value);
                                                                                result.cameraModel = new String(value, StandardCharsets.UTF_8);
                                                                            }
                                                                            break;
                                                                        default:
                                                                            // Other entries skip dataLength bytes. The make and
                                                                            // model branches consume 8 + (length − 16) =
                                                                            // dataLength bytes too, so every entry uses the same
                                                                            // amount after its header.
                                                                            stream.skip(dataLength);
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // "udta"
                                            } else if (movieBoxType == 1969517665) {
                                                // udta is scanned for auth boxes. Boxes are handled
                                                // in file order, so whichever of meta and udta comes
                                                // later decides cameraModel.
                                                try (Mp4BoxReader userDataReader = movieReader.openAt(0L)) {
                                                    while (userDataReader.nextBox()) {
                                                        // "auth"
                                                        if (userDataReader.boxType == 1635087464) {
                                                            long size = userDataReader.boxSize;
                                                            // Only auth boxes of 7 to 1024 bytes are read.
                                                            if (7L <= size && size < 1025L) {
                                                                byte[] bytes = userDataReader.readBytes(-1);
                                                                // Reached only for an empty read. The exception is
                                                                // caught below and logged as a warning, which ends
                                                                // the box scan.
                                                                if (bytes.length == 0) {
                                                                    throw new NoSuchElementException("Array is empty.");
                                                                }
                                                                String author;
                                                                // The first 6 bytes are skipped and a trailing zero
                                                                // byte is dropped. Example: 20 bytes ending in 0
                                                                // give a string from offset 6 of length 13; without
                                                                // the zero, the length is 14.
                                                                if (bytes[bytes.length - 1] == 0) {
                                                                    author = new String(bytes, 6, bytes.length - 7, StandardCharsets.UTF_8);
                                                                } else {
                                                                    author = new String(bytes, 6, bytes.length - 6, StandardCharsets.UTF_8);
                                                                }
                                                                // The auth text is stored in cameraModel, replacing
                                                                // any model read from the keys.
                                                                result.cameraModel = author;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                String logTag = LogConfig.TAG;
                                Log.w(TaskUtils.galleryTag(this.getComponentName()), "extractMediaMetadataOrNull, error occurred while reading metadata from " + result.key, e);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies EXIF capture values into result under one catch, so a failure part-way logs a warning
     * and keeps the fields already set. Doubles that are infinite or NaN are treated as absent.
     */
    public final void extractExifMetadata(ExtendedMediaInfo mediaItem, VideoEditParameters result, ExifReader exifReader) {
        try {
            // ApertureValue is preferred; FNumber is read only when it is missing or non-finite,
            // and the chosen value goes to result.exposure.
            double aperture = exifReader.getAttributeDouble("ApertureValue");
            byte[] makerNote = null;
            Float exposure;
            if (!Double.isInfinite(aperture) && !Double.isNaN(aperture)) {
                exposure = (float) aperture;
            } else {
                exposure = null;
            }
            if (exposure == null) {
                double fNumber = exifReader.getAttributeDouble("FNumber");
                if (!Double.isInfinite(fNumber) && !Double.isNaN(fNumber)) {
                    exposure = (float) fNumber;
                } else {
                    exposure = null;
                }
            }
            result.exposure = exposure;
            // The Make and Model strings go into filterName and presetName as read, possibly null.
            result.filterName = exifReader.getAttribute("Make");
            result.presetName = exifReader.getAttribute("Model");
            double exposureBias = exifReader.getAttributeDouble("ExposureBiasValue");
            // ExposureBiasValue may be negative or zero and is kept; only a non-finite value
            // becomes null.
            result.contrast = !Double.isInfinite(exposureBias) && !Double.isNaN(exposureBias) ? Float.valueOf((float) exposureBias) : null;
            double exposureTime = exifReader.getAttributeDouble("ExposureTime");
            // ExposureTime must also be positive; zero or a negative value becomes null.
            result.saturation = !Double.isInfinite(exposureTime) && !Double.isNaN(exposureTime) && exposureTime > 0.0 ? Float.valueOf((float) exposureTime) : null;
            double focalLength = exifReader.getAttributeDouble("FocalLength");
            if (!Double.isInfinite(focalLength)) {
                Double.isNaN(focalLength);
            }
            double focalLength35 = exifReader.getAttributeDouble("FocalLengthIn35mmFilm");
            // FocalLengthIn35mmFilm is stored in sharpness.
            result.sharpness = !Double.isInfinite(focalLength35) && !Double.isNaN(focalLength35) ? Float.valueOf((float) focalLength35) : null;
            exifReader.getAttributeInt(-1, "Flash");
            // With default 0, a missing tag reads as 0, and any value not above 0 counts as
            // absent, so PhotographicSensitivity is tried next. Example: ISOSpeed missing and
            // PhotographicSensitivity 200 gives rotation 200.
            int isoSpeed = exifReader.getAttributeInt(0, "ISOSpeed");
            Integer iso;
            if (isoSpeed > 0) {
                iso = isoSpeed;
            } else {
                iso = null;
            }
            if (iso == null) {
                int sensitivity = exifReader.getAttributeInt(0, "PhotographicSensitivity");
                if (sensitivity > 0) {
                    iso = sensitivity;
                } else {
                    iso = null;
                }
            }
            result.rotation = iso;
            String mimeType = mediaItem.getMimeType();
            // Only DNG files, under either MIME name, have their maker note checked.
            if (Preconditions.areEqual(mimeType, "image/dng") || Preconditions.areEqual(mimeType, "image/x-adobe-dng")) {
                ExifValue makerNoteValue = exifReader.getExifAttribute("MakerNote");
                if (makerNoteValue != null) {
                    makerNote = makerNoteValue.bytes;
                }
                // Maker note starting with "HDRP"
                if (makerNote != null && makerNote.length > 4 && makerNote[0] == 72 && makerNote[1] == 68 && makerNote[2] == 82 && makerNote[3] == 80) {
                    result.flipped = true;
                    return;
                }
            }
        } catch (Throwable e) {
            String logTag = LogConfig.TAG;
            Log.w(TaskUtils.galleryTag(this.getComponentName()), "extractPhotoMetadataFromExif, error occurred while reading metadata from " + result.key, e);
        }
    }

    /**
     * Finds the first xmpmeta element in the adobe:ns:meta/ namespace and hands each rdf:RDF child
     * to parseContainerXmp. Other children are skipped, and the method returns at xmpmeta's end
     * tag. A parse error is logged as a warning and leaves flags already set.
     */
    public final void extractXmpMetadata(VideoEditParameters result, String xmp) {
        try {
            // Two threads may both see null and each build a factory; either one works and the
            // last write stays. Namespace awareness is required because every match below compares
            // getNamespace().
            XmlPullParserFactory factory = xmlParserFactory;
            if (factory == null) {
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xmlParserFactory = factory;
            }
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmp));
            int eventType = parser.getEventType();
            // Event 1 is END_DOCUMENT; until it arrives, every event other than the xmpmeta start
            // tag is stepped over.
            while (eventType != 1) {
                if (eventType != 2 || !Preconditions.areEqual(parser.getNamespace(), "adobe:ns:meta/")
                        || !Preconditions.areEqual(parser.getName(), "xmpmeta")) {
                    eventType = parser.next();
                    continue;
                }
                while (true) {
                    int next = parser.next();
                    if (next != 2) {
                        if (next != 3) {
                            continue;
                        }
                        // The END_TAG of xmpmeta ends the method, so any later xmpmeta element is
                        // never read.
                        return;
                    }
                    if (Preconditions.areEqual(parser.getNamespace(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
                            && Preconditions.areEqual(parser.getName(), "RDF")) {
                        parseContainerXmp(result, parser);
                        // parseContainerXmp returns at the RDF end tag, and scanning resumes with
                        // xmpmeta's next child.
                        continue;
                    }
                    XmlSkipper.skip(parser);
                }
            }
        } catch (Throwable e) {
            String logTag = LogConfig.TAG;
            Log.w(TaskUtils.galleryTag(this.getComponentName()), StringFormatter.concat("extractPhotoMetadataFromXmp, error occurred while reading metadata from ", result.key), e);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without a throws clause at the call site. The
     * cast to T is erased at run time, so nothing is converted and the original object is thrown.
     * The RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
