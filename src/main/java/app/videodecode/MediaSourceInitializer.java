package app.videodecode;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Points a media extractor or metadata retriever at a source held in memory (the object given).
 */
public interface MediaSourceInitializer {
    void initializeExtractor(MediaExtractor mediaExtractor, Object source) throws IOException;

    void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object source);
}
