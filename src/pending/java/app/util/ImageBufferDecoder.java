/*
 * Base for frame decoders: decode checks that the frame's buffer starts at position 0 and is
 * backed by an array at offset 0, then hands both to decodeFrame.
 */
package app.util;

import app.base.Logger2;
import app.frame.ImageFrame;
import app.model.DecodedImage;

import java.nio.ByteBuffer;

public abstract class ImageBufferDecoder {
    public DecodedImage decode(final ImageFrame imageFrame) {
        final ByteBuffer buffer = imageFrame.buffer;
        // Throws NullPointerException for a frame with no buffer.
        buffer.getClass();
        final boolean b = buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0;
        Logger2.check(b);
        return this.decodeFrame(imageFrame, buffer);
    }
    
    public abstract DecodedImage decodeFrame(final ImageFrame p0, final ByteBuffer p1);
}
