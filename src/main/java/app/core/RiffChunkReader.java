/*
 * Walks a RIFF-style file chunk by chunk through an open file descriptor. readNextChunkHeader
 * moves from the current chunk to the next header and stores its type and size, and readChunkData
 * then reads that chunk's payload, so a header must be read before data is requested. Position,
 * size, type and the end flag are shared state. Once the flag is set, by the file end, a failed
 * read, a negative size or close, no further headers are read.
 */
package app.core;

import app.util.StreamUtils;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class RiffChunkReader implements Closeable {
    /**
     * Shared zero-length result returned for every empty read.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    public boolean reachedEnd;
    public final FileInputStream stream;
    public final FileChannel channel;
    public long chunkStart;
    public final long fileSize;
    public final byte[] chunkHeaderBuffer;
    public int chunkSize;
    public int chunkType;

    public RiffChunkReader(FileDescriptor descriptor) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(descriptor);
        this.stream = fileInputStream;
        this.channel = this.stream.getChannel();
        // Walking starts at the descriptor's current position; the first readNextChunkHeader reads
        // the header right there, because chunkSize is still -1.
        this.chunkStart = this.channel.position();
        this.fileSize = this.channel.size();
        this.chunkHeaderBuffer = new byte[4];
        this.chunkSize = -1;
        this.chunkType = -1;
    }

    public static byte[] readChunkData(RiffChunkReader reader) throws IOException {
        int size = reader.chunkSize;
        byte[] emptyBytes = EMPTY_BYTES;
        if (size > 0 && size >= 0) {
            long start = reader.chunkStart;
            long fieldSize = 4;
            // Skip the chunk type and chunk size fields
            long dataStart = start + fieldSize + fieldSize;
            // The payload is cut to what the file still holds. With fileSize 100, chunkStart 80
            // and chunkSize 20, data starts at 88 and only 12 bytes are read.
            long available = reader.fileSize - dataStart;
            if (available <= 0) {
                return emptyBytes;
            }
            // The channel and the stream share one position, so seeking the channel sets where
            // stream.read starts.
            reader.channel.position(dataStart);
            byte[] data = new byte[(int) Math.min(reader.chunkSize, available)];
            reader.stream.read(data);
            return data;
        }
        return emptyBytes;
    }

    public final boolean readNextChunkHeader() throws IOException {
        if (this.reachedEnd) {
            return false;
        }
        long start = this.chunkStart;
        int size = this.chunkSize;
        // Chunk data is padded to an even length and follows an 8-byte header
        if (size < 0) {
            size = 0;
        } else if ((size & 1) == 1) {
            // A 5-byte chunk steps 14 bytes (8 header, 5 data, 1 pad), the same as a 6-byte chunk.
            size += 9;
        } else {
            size += 8;
        }
        long nextStart = start + size;
        long fieldSize = 4;
        // Needs room for a full header past nextStart; with fileSize 100, a header at 92 already
        // counts as the end.
        if (nextStart + fieldSize + fieldSize >= this.fileSize) {
            this.chunkSize = -1;
            this.chunkType = -1;
            this.reachedEnd = true;
            return false;
        }
        this.channel.position(nextStart);
        this.chunkStart = nextStart;
        FileInputStream fileInputStream = this.stream;
        byte[] buffer = this.chunkHeaderBuffer;
        Number type = StreamUtils.getIntegerBE(fileInputStream, buffer, 2);
        if (type != null) {
            this.chunkType = type.intValue();
            Number sizeValue = StreamUtils.getIntegerLE(fileInputStream, buffer, false);
            if (sizeValue != null) {
                int intValue = sizeValue.intValue();
                // "RIFF" chunk: only its 4-byte form type is read as data
                if (this.chunkType == 1380533830) {
                    // With size 4, the next step is 12 bytes, which lands on the first chunk
                    // nested inside the RIFF body instead of skipping it.
                    this.chunkSize = 4;
                } else {
                    this.chunkSize = intValue;
                }
                if (this.chunkSize < 0) {
                    this.chunkType = -1;
                    this.reachedEnd = true;
                    String logTag = LogConfig.TAG;
                    String tag = TaskUtils.buildTag("RiffFileFormatReader");
                    String text = app.util.StringFormatter.prefixed(this.chunkSize, "read, chunk size is less than 0, value: ");
                    String message;
                    if (text == null || (message = text.toString()) == null) {
                        message = "null";
                    }
                    Log.println(5, tag, message);
                    return false;
                }
                return true;
            }
            this.chunkSize = -1;
            this.chunkType = -1;
            this.reachedEnd = true;
            String logTag = LogConfig.TAG;
            Log.println(5, TaskUtils.buildTag("RiffFileFormatReader"), "read, fail to parsing chunk size");
            return false;
        }
        this.chunkSize = -1;
        this.chunkType = -1;
        this.reachedEnd = true;
        String logTag = LogConfig.TAG;
        Log.println(5, TaskUtils.buildTag("RiffFileFormatReader"), "read, fail to parsing chunk type");
        return false;
    }

    @Override
    public final void close() throws IOException {
        // Setting the flag makes later readNextChunkHeader calls return false without touching the
        // closed stream.
        this.stream.close();
        this.reachedEnd = true;
    }
}
