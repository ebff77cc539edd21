package app.util;

import androidx.emoji2.text.flatbuffer.MetadataList;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/**
 * Reads the emoji metadata table using provided {@link MappedByteBuffer}.
 */
public abstract class Mp4MetadataReader {

  /** Reads the emoji metadata table using provided {@link MappedByteBuffer}. */
  public static MetadataList readMetadata(MappedByteBuffer mappedByteBuffer)
          throws IOException {
    // A duplicate shares content but has its own position and order, so the caller's buffer state
    // is left alone.
    ByteBuffer byteBuffer = mappedByteBuffer.duplicate();
    byteBuffer.order(ByteOrder.BIG_ENDIAN);

    // Skip the first four bytes of the header.
    byteBuffer.position(byteBuffer.position() + 4);

    // Masked to read the count as unsigned; anything above 100 is rejected as malformed.
    int tableCount = byteBuffer.getShort() & 0xFFFF;
    if (tableCount > 100) {
      throw new IOException("Cannot read metadata.");
    }
    // Skip the rest of the header.
    byteBuffer.position(byteBuffer.position() + 6);

    // Search the table directory for the metadata table.
    long metadataTableOffset = -1L;
    // Each directory record is 16 bytes: tag, 4 skipped, offset, 4 skipped.
    for (int i = 0; i < tableCount; i++) {
      int tag = byteBuffer.getInt();
      byteBuffer.position(byteBuffer.position() + 4);
      // Offsets are unsigned 32-bit, held in a long so large values stay positive.
      long tableOffset = byteBuffer.getInt() & 0xFFFFFFFFL;
      byteBuffer.position(byteBuffer.position() + 4);
      if (1835365473 == tag) {
        metadataTableOffset = tableOffset;
        break;
      }
    }

    // If no matching tag is found, this stays -1 and the method falls through to the IOException.
    if (metadataTableOffset != -1L) {
      // Move to the metadata table.
      int relativePosition = (int) (metadataTableOffset - byteBuffer.position());
      // Absolute offset turned into a relative move from the current position.
      byteBuffer.position(byteBuffer.position() + relativePosition);

      // Skip the fields in front of the entry count.
      byteBuffer.position(byteBuffer.position() + 12);

      long entryCount = byteBuffer.getInt() & 0xFFFFFFFFL;

      // Each entry is 12 bytes: key, data offset, one ignored int.
      for (int i = 0; i < entryCount; i++) {
        int key = byteBuffer.getInt();
        long dataOffset = byteBuffer.getInt() & 0xFFFFFFFFL;
        byteBuffer.getInt();

        if (1164798569 == key || 1701669481 == key) {
          // Data offsets are relative to the metadata table start.
          byteBuffer.position((int) (dataOffset + metadataTableOffset));

          // Found the emoji entry, read its root table.
          MetadataList emoji = new MetadataList();
          // The root table that follows is little-endian, unlike the big-endian header.
          byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

          int value = byteBuffer.getInt(byteBuffer.position());
          // The first int is a forward offset from its own position to the root table.
          int tablePosition = byteBuffer.position() + value;
          // The table takes the buffer and its position; its vtable lies at the table position
          // minus the signed int stored there.
          emoji.__init(tablePosition, byteBuffer);
          return emoji;
        }
      }
    }

    // We did not find anything, report this error to caller.
    throw new IOException("Cannot read metadata.");
  }
}
