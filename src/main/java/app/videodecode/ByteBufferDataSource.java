package app.videodecode;

import android.media.MediaDataSource;

import java.nio.ByteBuffer;

/**
 * Media data read from a ByteBuffer in memory, for MediaExtractor and MediaMetadataRetriever. The
 * buffer's content from position 0 to its limit is the media; reads don't move the buffer.
 */
public final class ByteBufferDataSource extends MediaDataSource {
    private final ByteBuffer buffer;

    public ByteBufferDataSource(ByteBuffer buffer) {
        this.buffer = buffer.duplicate();
    }

    @Override
    public int readAt(long position, byte[] out, int offset, int size) {
        int limit = this.buffer.limit();
        if (position >= limit) {
            return -1;
        }
        int count = (int) Math.min(size, limit - position);
        ByteBuffer view = this.buffer.duplicate();
        view.position((int) position);
        view.get(out, offset, count);
        return count;
    }

    @Override
    public long getSize() {
        return this.buffer.limit();
    }

    @Override
    public void close() {
    }
}
