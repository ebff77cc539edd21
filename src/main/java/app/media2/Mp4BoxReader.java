/*
 * Walks the boxes of an ISO base media file (the MP4 container layout) one after another. It reads
 * through a FileInputStream and its channel, which share one read position. position is the offset
 * of the current box's header, boxSize is the payload length after that header, and extendedSize
 * tells whether the header is 16 bytes rather than 8. nextBox must be called before a box can be
 * read. skipHeader then places the stream at the payload for readBytes, and openAt starts a reader
 * bounded to a box's payload so the boxes inside it can be walked.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import app.util.StreamUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class Mp4BoxReader implements Closeable {
	/**
	 * A shared empty result, returned whenever there is nothing to read.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	public final FileInputStream input;
	public final FileChannel channel;
	public boolean closed;
	public long position;
	public long fileSize;
	public long boxSize;
	public int boxType;
	public boolean extendedSize;

	public Mp4BoxReader(FileInputStream input) throws IOException {
		this.input = input;
		channel = input.getChannel();
		position = channel.position();
		fileSize = channel.size();
		// -1 marks that there is no current box, so the first nextBox reads the header at the
		// starting position instead of skipping ahead.
		boxSize = -1;
		boxType = -1;
	}

	public Mp4BoxReader(String filePath) throws IOException {
		this(new FileInputStream(filePath));
	}

	/**
	 * Open another reader on the same file descriptor, bounded by the current box when the offset lies inside it.
	 */
	public Mp4BoxReader openAt(long offset) throws IOException {
		if (offset < 0) {
			throw new IllegalArgumentException("Invalid offset: " + offset + ".");
		}

		Mp4BoxReader reader;
		// skipHeader moves the shared descriptor's offset to this box's payload, so the new
		// reader's starting position, taken from its channel, is the payload start. Adding offset
		// and capping fileSize at this box's end keeps the new reader inside the box.
		if (skipHeader() && (offset < boxSize)) {
			var fd = input.getFD();
			reader = new Mp4BoxReader(new NonClosingFileInputStream(fd));
			reader.position += offset;
			reader.fileSize = position + (extendedSize ? boxSize + 16 : boxSize + 8);
		} else {
			var fd = input.getFD();
			reader = new Mp4BoxReader(new NonClosingFileInputStream(fd));
			// If the offset lies outside the box, or there is no current box, the returned reader
			// is already closed, so its nextBox returns false at once.
			reader.closed = true;
		}

		return reader;
	}

	public byte[] readBytes(int limit) throws IOException {
		// A limit of 0 gives no bytes, and a negative limit reads the whole payload. The length is
		// also capped at fileSize, so a 24-byte payload with 10 bytes left yields 10.
		if ((boxSize <= 0) || (limit == 0)) {
			return EMPTY_BYTES;
		}

		if (boxSize > Integer.MAX_VALUE) {
			Log.println(6, TaskUtils.galleryTag("IsoBaseFileFormatReader"), "getByteArray, size of box is too large: " + boxSize + ", position: " + position);
			return EMPTY_BYTES;
		} else if (!this.skipHeader()) {
			return EMPTY_BYTES;
		} else {
			long available = Math.max(0, Math.min(boxSize, fileSize - channel.position()));
			byte[] buffer = new byte[limit > 0 ? (int) Math.min(limit, available) : (int) available];
			input.read(buffer);
			return buffer;
		}
	}

	/**
	 * Move to the next box and read its header.
	 *
	 * @return false if there's no more box or the header is invalid.
	 */
	public boolean nextBox() throws IOException {
		if (closed) {
			return false;
		}
		// Skips the whole current box, header included: a box at 100 with boxSize 16 and an 8-byte
		// header leads to 124.
		long newPosition = position + (boxSize < 0 ? 0 : boxSize + (extendedSize ? 16 : 8));
		if (newPosition >= fileSize) {
			boxSize = -1;
			boxType = -1;
			closed = true;
			return false;
		}
		channel.position(newPosition);
		position = newPosition;
		int size = StreamUtils.readInt(input, null, 3);
		long length;
		if (size == 0) {
			// The box extends to the end of the file.
			extendedSize = false;
			// After the 4-byte size has been read, subtracting the 4-byte type leaves the payload.
			// A box at p in a file of n bytes gets n - p - 8, so the next call lands exactly on n
			// and stops.
			length = channel.size() - channel.position() - 4;
		} else if (size == 1) {
			// The real size follows the box type as a 64-bit value.
			extendedSize = true;
			length = 0;
		} else {
			// Sizes below 8 cannot hold the header itself; values of 2^31 and up read as negative
			// and are taken as unsigned below.
			if (size < 8 && size >= 0) {
				Log.println(6, TaskUtils.galleryTag("IsoBaseFileFormatReader"), "read, invalid size of box: " + size + ", position: " + position);
				boxSize = -1;
				boxType = -1;
				closed = true;
				return false;
			}
			extendedSize = false;
			length = (size & 0xFFFFFFFFL) - 8;
		}

		boxSize = length;
		boxType = StreamUtils.readInt(input, null, 3);
		if (extendedSize) {
			long extended = StreamUtils.readLong(input, null, 3);
			boxSize = extended;
			// A negative 64-bit size is too large for a signed long, and anything under 16 cannot
			// cover the extended header.
			if (extended < 0) {
				Log.println(6, TaskUtils.galleryTag("IsoBaseFileFormatReader"), "read, size of box is too large: " + boxSize + ", position: " + position);
				boxSize = -1;
				boxType = -1;
				closed = true;
				return false;
			}

			if (extended < 16) {
				Log.println(6, TaskUtils.galleryTag("IsoBaseFileFormatReader"), "read, invalid size of box: " + boxSize + ", position: " + position);
				boxSize = -1;
				boxType = -1;
				closed = true;
				return false;
			}

			boxSize = extended - 16;
			return true;
		}

		return true;
	}

	@Override
	public void close() throws IOException {
		input.close();
		closed = true;
	}

	public boolean skipHeader() throws IOException {
		// Positions the channel, and so the stream, at the current payload; returns false when
		// there is no current box.
		if(boxSize < 0)
			return false;
		if (extendedSize) {
			channel.position(position + 16);
		} else {
			channel.position(position + 8);
		}
		return true;
	}
}
