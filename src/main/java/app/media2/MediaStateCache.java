/*
 * Maps media set keys to files in a media_set_cached_states folder under the app cache directory,
 * and owns a single-thread executor for work on them. cacheFileFor names each file as the key
 * type, a dash, then the id.
 */
package app.media2;

import app.core.NamedThreadFactory;
import app.util.MathUtil;
import com.taltato.gallery.GalleryApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaStateCache {
   public final File cacheDir;
   public final ExecutorService executor;
   /**
    * Largest number of bytes UTF-8 needs for one char, rounded up to a whole number.
    */
   public static final int maxCharBytes = MathUtil.roundToInt(
           (float) Math.ceil(StandardCharsets.UTF_8.newEncoder().maxBytesPerChar())
   );

   public MediaStateCache(GalleryApplication application) {
      this.cacheDir = new File(application.getCacheDir(), "media_set_cached_states");
      this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(11));
   }

   public final File cacheFileFor(MediaSetKey mediaKey) {
      StringBuilder strBuilder = new StringBuilder(mediaKey.type.toString());
      // The scan starts just past the dash, so the type text is never rewritten. For a type that
      // prints as T and the id "a/b c", the file name becomes T-a_b_c.
      int index = strBuilder.length() + 1;
      strBuilder.append('-');
      strBuilder.append(mediaKey.id);
      int strLen = strBuilder.length();
      // Replace characters that are unsafe in file names, only in the part after the separator.
      for (; index < strLen; index++) {
         char charAt = strBuilder.charAt(index);
         if (charAt == ' ' || charAt == '/' || charAt == ':' || charAt == '\\') {
            strBuilder.setCharAt(index, '_');
         }
      }

      return new File(this.cacheDir, strBuilder.toString());
   }
}
