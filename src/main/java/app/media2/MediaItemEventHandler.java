/*
 * Serves as one of two face-manager callbacks, chosen by type. Both use the error code passed in
 * as a key into the manager's embeddingMediaSets, and both do nothing when no FaceGroupSet is
 * registered under that code.
 */
package app.media2;

import com.taltato.gallery.media.MediaManagerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;

public final class MediaItemEventHandler implements Function2 {
    public final int type;
    public final MediaManagerImpl manager;

    public MediaItemEventHandler(MediaManagerImpl mediaManagerImpl, int i4) {
        this.type = i4;
        this.manager = mediaManagerImpl;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Type 0 asks the manager to refresh the set it finds. Any other value schedules a commit
        // on the set itself and does not refresh it.
        switch (this.type) {
            case 0:
                ErrorWithCode errorWithCode = (ErrorWithCode) obj2;
                // The first argument is only checked and cast; the handler acts on the error
                // alone.
                Preconditions.g((FaceManager) obj, "<unused var>");
                Preconditions.g(errorWithCode, "e");
                MediaManagerImpl mediaManagerImpl = this.manager;
                FaceGroupSet embeddingMediaSet = (FaceGroupSet) mediaManagerImpl.embeddingMediaSets.get(errorWithCode.errorCode);
                if (embeddingMediaSet != null) {
                    mediaManagerImpl.refreshMediaSet(embeddingMediaSet, true);
                }
                return Unit.INSTANCE;
            default:
                ErrorWithCode errorWithCode2 = (ErrorWithCode) obj2;
                Preconditions.g((FaceManager) obj, "<unused var>");
                Preconditions.g(errorWithCode2, "e");
                MediaSet2 mediaSet = (FaceGroupSet) this.manager.embeddingMediaSets.get(errorWithCode2.errorCode);
                if (mediaSet != null) {
                    mediaSet.scheduleCommit();
                }
                return Unit.INSTANCE;
        }
    }
}
