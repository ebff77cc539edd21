/*
 * Stand-in for the media store (part of MediaStoreProvider): what the system's media scanner reads
 * from a picture or video file. Mime type from the extension; size and dates from the file;
 * width, height and orientation from the file's own header (JPEG, PNG, GIF, WebP, BMP, TIFF,
 * HEIF/MP4 boxes) rather than BitmapFactory or MediaMetadataRetriever, which Robolectric fakes; the date
 * taken and orientation of pictures from EXIF where present.
 */
package stubs.mediastore;

import android.media.ExifInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fills one record per file through read(): size and both dates come from the file itself, and the
 * MIME type comes from the caller or the extension. Images then go through readImageHeader, which
 * picks a parser from the first 30 bytes, and after that through readExif, which can overwrite the
 * orientation and the date taken and fills in a size that is still missing. Videos go through
 * walkBoxes, which recurses into container boxes down to depth 8. An empty file, or any read
 * error, leaves the fields the parsers set at 0.
 */
final class MediaFileMetadata {
    static final int MEDIA_TYPE_NONE = 0;
    static final int MEDIA_TYPE_IMAGE = 1;
    static final int MEDIA_TYPE_AUDIO = 2;
    static final int MEDIA_TYPE_VIDEO = 3;

    String mimeType;
    int mediaType;
    long size;
    long dateModifiedSeconds;
    long dateTakenMillis;
    int width;
    int height;
    int orientation;
    long durationMillis;

    private MediaFileMetadata() {
    }

    /** Mime type by file extension, or null for files the media store does not index as media. */
    static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        switch (name.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "tif":
            case "tiff":
                return "image/tiff";
            case "heic":
                return "image/heic";
            case "heif":
                return "image/heif";
            case "avif":
                return "image/avif";
            case "dng":
                return "image/x-adobe-dng";
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mov":
                return "video/quicktime";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "avi":
                return "video/avi";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            // Any extension not listed here gives null, so the file counts as non-media. Android's
            // own media file table also maps further extensions, for example audio files such as
            // WAV, OGG and FLAC, which this stub leaves out of the media types.
            default:
                return null;
        }
    }

    static int mediaTypeOf(String mimeType) {
        if (mimeType == null) {
            return MEDIA_TYPE_NONE;
        }
        if (mimeType.startsWith("image/")) {
            return MEDIA_TYPE_IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return MEDIA_TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return MEDIA_TYPE_AUDIO;
        }
        return MEDIA_TYPE_NONE;
    }

    /** Reads what the media store keeps about a file; mimeType may be null (taken from the name). */
    static MediaFileMetadata read(File file, String mimeType) {
        MediaFileMetadata info = new MediaFileMetadata();
        info.mimeType = mimeType != null ? mimeType : mimeTypeOf(file.getName());
        info.mediaType = mediaTypeOf(info.mimeType);
        info.size = file.length();
        info.dateModifiedSeconds = file.lastModified() / 1000L;
        info.dateTakenMillis = file.lastModified();
        if (info.size == 0) {
            return info;
        }
        try {
            if (info.mediaType == MEDIA_TYPE_IMAGE) {
                info.readImageHeader(file);
                info.readExif(file);
            } else if (info.mediaType == MEDIA_TYPE_VIDEO) {
                info.readIsoBoxes(file);
            }
        } catch (IOException | RuntimeException e) {
            // A damaged or unknown header leaves the size at 0x0, as the scanner does.
        }
        return info;
    }

    private void readExif(File file) {
        if (!"image/jpeg".equals(mimeType) && !"image/png".equals(mimeType) && !"image/webp".equals(mimeType)
                && !"image/heic".equals(mimeType) && !"image/heif".equals(mimeType) && !"image/x-adobe-dng".equals(mimeType)) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
            String taken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (taken == null) {
                taken = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (taken != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getDefault());
                dateTakenMillis = format.parse(taken.trim()).getTime();
            }
            if (width == 0 || height == 0) {
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            }
        } catch (IOException | ParseException | RuntimeException e) {
            // No usable EXIF: the file's own time stands as the date taken.
        }
    }

    private void readImageHeader(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(file)))) {
            byte[] head = new byte[30];
            in.mark(64);
            int n = readFully(in, head);
            in.reset();
            if (n >= 4 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                readJpeg(in);
            } else if (n >= 24 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                width = be32(head, 16);
                height = be32(head, 20);
            } else if (n >= 10 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                width = le16(head, 6);
                height = le16(head, 8);
            } else if (n >= 30 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                    && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
                readWebp(head);
            } else if (n >= 26 && head[0] == 'B' && head[1] == 'M') {
                width = le32(head, 18);
                height = Math.abs(le32(head, 22));
            } else if (n >= 12 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                in.close();
                readIsoBoxes(file);
            } else if (n >= 8 && ((head[0] == 'I' && head[1] == 'I' && head[2] == 42 && head[3] == 0)
                    || (head[0] == 'M' && head[1] == 'M' && head[2] == 0 && head[3] == 42))) {
                in.close();
                readTiff(file);
            }
        }
    }

    private void readJpeg(DataInputStream in) throws IOException {
        in.skipBytes(2);
        while (true) {
            int marker = in.readUnsignedByte();
            if (marker != 0xFF) {
                return;
            }
            int type = in.readUnsignedByte();
            while (type == 0xFF) {
                type = in.readUnsignedByte();
            }
            if (type == 0xD9 || type == 0xDA) {
                return;
            }
            int length = in.readUnsignedShort();
            boolean startOfFrame = type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC;
            if (startOfFrame) {
                in.readUnsignedByte();
                height = in.readUnsignedShort();
                width = in.readUnsignedShort();
                return;
            }
            in.skipBytes(length - 2);
        }
    }

    private void readWebp(byte[] head) {
        if (head[12] == 'V' && head[13] == 'P' && head[14] == '8' && head[15] == ' ') {
            width = le16(head, 26) & 0x3FFF;
            height = le16(head, 28) & 0x3FFF;
        } else if (head[12] == 'V' && head[13] == 'P' && head[14] == '8' && head[15] == 'L') {
            int bits = le32(head, 21);
            width = (bits & 0x3FFF) + 1;
            height = ((bits >> 14) & 0x3FFF) + 1;
        } else if (head[12] == 'V' && head[13] == 'P' && head[14] == '8' && head[15] == 'X') {
            width = ((head[24] & 0xFF) | (head[25] & 0xFF) << 8 | (head[26] & 0xFF) << 16) + 1;
            height = ((head[27] & 0xFF) | (head[28] & 0xFF) << 8 | (head[29] & 0xFF) << 16) + 1;
        }
    }

    /** TIFF: the first directory's ImageWidth (256) and ImageLength (257) entries. */
    private void readTiff(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            boolean little = raf.readUnsignedByte() == 'I';
            raf.seek(4);
            raf.seek(u32(raf, little));
            int entries = u16(raf, little);
            for (int i = 0; i < entries; i++) {
                int tag = u16(raf, little);
                int type = u16(raf, little);
                raf.skipBytes(4);
                // A SHORT value sits in the first two bytes of the value field, a LONG fills it.
                int value = type == 3 ? u16(raf, little) : (int) u32(raf, little);
                if (type == 3) {
                    raf.skipBytes(2);
                }
                if (tag == 256) {
                    width = value;
                } else if (tag == 257) {
                    height = value;
                }
            }
        }
    }

    private static int u16(RandomAccessFile raf, boolean little) throws IOException {
        int value = raf.readUnsignedShort();
        return little ? Integer.reverseBytes(value) >>> 16 : value;
    }

    private static long u32(RandomAccessFile raf, boolean little) throws IOException {
        int value = raf.readInt();
        return (little ? Integer.reverseBytes(value) : value) & 0xFFFFFFFFL;
    }

    /**
     * ISO base media boxes (MP4, MOV, 3GP, HEIF): the movie header gives the duration, the first
     * video track header or the image spatial extents give the size; a track header's matrix gives
     * the rotation.
     */
    private void readIsoBoxes(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            walkBoxes(raf, 0, raf.length(), 0);
        }
    }

    private void walkBoxes(RandomAccessFile raf, long start, long end, int depth) throws IOException {
        long pos = start;
        while (pos + 8 <= end && depth < 8) {
            raf.seek(pos);
            long size = raf.readInt() & 0xFFFFFFFFL;
            int type = raf.readInt();
            long header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return;
            }
            String name = fourCc(type);
            long body = pos + header;
            switch (name) {
                case "moov":
                case "trak":
                case "mdia":
                case "iprp":
                case "ipco":
                    walkBoxes(raf, body, pos + size, depth + 1);
                    break;
                case "meta":
                    walkBoxes(raf, body + 4, pos + size, depth + 1);
                    break;
                case "mvhd": {
                    raf.seek(body);
                    int version = raf.readUnsignedByte();
                    raf.skipBytes(3);
                    long timescale;
                    long duration;
                    if (version == 1) {
                        raf.skipBytes(16);
                        timescale = raf.readInt() & 0xFFFFFFFFL;
                        duration = raf.readLong();
                    } else {
                        raf.skipBytes(8);
                        timescale = raf.readInt() & 0xFFFFFFFFL;
                        duration = raf.readInt() & 0xFFFFFFFFL;
                    }
                    if (timescale > 0) {
                        durationMillis = duration * 1000L / timescale;
                    }
                    break;
                }
                case "tkhd": {
                    raf.seek(body);
                    int version = raf.readUnsignedByte();
                    raf.skipBytes(3 + (version == 1 ? 32 : 20) + 16);
                    int a = raf.readInt();
                    int b = raf.readInt();
                    raf.skipBytes(4);
                    int c = raf.readInt();
                    raf.skipBytes(20);
                    int w = raf.readInt() >>> 16;
                    int h = raf.readInt() >>> 16;
                    // Audio tracks have no size; the first track with one is the picture.
                    if (w > 0 && h > 0 && width == 0) {
                        width = w;
                        height = h;
                        if (a == 0 && b == 0x10000 && c == -0x10000) {
                            orientation = 90;
                        } else if (a == -0x10000 && b == 0) {
                            orientation = 180;
                        } else if (a == 0 && b == -0x10000 && c == 0x10000) {
                            orientation = 270;
                        }
                    }
                    break;
                }
                case "ispe": {
                    raf.seek(body + 4);
                    int w = raf.readInt();
                    int h = raf.readInt();
                    if (w * (long) h > width * (long) height) {
                        width = w;
                        height = h;
                    }
                    break;
                }
                default:
                    break;
            }
            pos += size;
        }
    }

    private static String fourCc(int type) {
        return new String(new char[]{(char) ((type >> 24) & 0xFF), (char) ((type >> 16) & 0xFF),
                (char) ((type >> 8) & 0xFF), (char) (type & 0xFF)});
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int read = in.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static int be32(byte[] b, int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }
}
