/*
 * Once ImageDecoder has read a header, attaches a kind-0 PartialImageListener so that errors in
 * incomplete images are logged and tolerated.
 */
package app.media;

import app.protobuf.Preconditions;

import android.graphics.ImageDecoder;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        Preconditions.checkNotNull(imageDecoder, "decoder");
        Preconditions.checkNotNull(imageInfo, "<unused var>");
        Preconditions.checkNotNull(source, "<unused var>");
        imageDecoder.setOnPartialImageListener(new PartialImageListener(0));
    }
}
