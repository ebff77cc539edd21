package com.taltato.gallery.harness;

import android.system.ErrnoException;
import android.system.OsConstants;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Shadow of libcore's Linux for the tests and the run (named in robolectric.properties), Robolectric's
 * own plus dup: its native stand-in answers null, so androidx ExifInterface(FileDescriptor), which
 * reads a duplicate of a seekable descriptor, threw NullPointerException on every media-store file
 * (no EXIF, no thumbnail). The duplicate reopens the same open file (/proc/self/fd) in its access mode.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class DupShadow extends ShadowLinux {
    @Implementation
    protected FileDescriptor dup(FileDescriptor fd) throws ErrnoException {
        try {
            // FileDescriptor keeps the kernel descriptor number in a private int field, which is
            // read here by reflection.
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            int n = number.getInt(fd);
            String flags = Files.readAllLines(Paths.get("/proc/self/fdinfo/" + n)).stream()
                    .filter(line -> line.startsWith("flags:")).findFirst().orElse("flags: 0");
            // The fdinfo flags are octal, and their low two bits are the access mode, so "flags:
            // 0100002" gives 2 and the copy opens "rw". A missing flags line counts as 0 and opens
            // "r".
            boolean writable = (Integer.parseInt(flags.substring(6).trim(), 8) & 3) != 0;
            return new RandomAccessFile("/proc/self/fd/" + n, writable ? "rw" : "r").getFD();
        } catch (ReflectiveOperationException | IOException e) {
            // Any failure to read or reopen is reported as a bad descriptor, which is the error a
            // real dup gives for one.
            throw new ErrnoException("dup", OsConstants.EBADF);
        }
    }
}
