package com.taltato.gallery.media;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Reads the EXIF attributes of an image file, through androidx's ExifInterface, in the forms the
 * metadata extraction asks for them: missing numbers come back as NaN or the given default.
 */
public final class ExifReader {
    public final ExifInterface exif;

    public ExifReader(FileDescriptor fileDescriptor) throws IOException {
        this.exif = new ExifInterface(fileDescriptor);
    }

    /**
     * The attribute's text, or null when the file lacks the tag.
     */
    public String getAttribute(String tag) {
        return this.exif.getAttribute(tag);
    }

    /** The attribute as a number, NaN when it is missing or no number. */
    public double getAttributeDouble(String tag) {
        return this.exif.getAttributeDouble(tag, Double.NaN);
    }

    /**
     * The default comes first and the tag second, the reverse of ExifInterface's order. The
     * default is returned when the tag is missing or not an integer.
     */
    public int getAttributeInt(int defaultValue, String tag) {
        return this.exif.getAttributeInt(tag, defaultValue);
    }

    /** The raw bytes of the attribute, or null when the file has none. */
    public ExifValue getExifAttribute(String tag) {
        byte[] bytes = this.exif.getAttributeBytes(tag);
        return bytes != null ? new ExifValue(bytes) : null;
    }

    /** The raw value of one EXIF attribute. */
    public static final class ExifValue {
        public final byte[] bytes;

        public ExifValue(byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
