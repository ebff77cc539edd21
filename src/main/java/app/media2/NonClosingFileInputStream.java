package app.media2;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Wraps a descriptor owned by someone else.
 */
public final class NonClosingFileInputStream extends FileInputStream {
   public NonClosingFileInputStream(FileDescriptor descriptor) {
      super(descriptor);
   }

   // Leaves the underlying file descriptor open for its owner.
   @Override
   public final void close() {
   }
}
