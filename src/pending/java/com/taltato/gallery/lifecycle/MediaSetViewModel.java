package com.taltato.gallery.lifecycle;

import android.util.Log;

import app.protobuf.Preconditions;

import app.lists.EmptySceneSet;

import com.taltato.gallery.media.MediaManagerImpl;

import app.media2.MediaInfoHelper;
import app.media2.MediaSetKey;

import app.naming.NameGenerator;

import app.property.PropertyKey;

import app.property.ChainedPropertyRef;

import app.task.CancellationSource;

import app.collection.TaskUtils;

/**
 * Base for view models that rename or delete media sets; each PropertyKey below starts from the
 * default passed to it (false, 0, null or an empty set).
 */
public abstract class MediaSetViewModel extends MediaViewModel {
    static public final ChainedPropertyRef sharedPreferenceKeyHelper = new ChainedPropertyRef(sessionHolder);
    static public final long sharedPreferenceKeyHelperId = sharedPreferenceKeyHelper.nextId();
    static public final PropertyKey deletedMediaCountInDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "DeletedMediaCountInDeletingMediaSets", 0, 48);
    static public final PropertyKey deletingMediaSetKeysKey = new PropertyKey(MediaSetViewModel.class, "DeletingMediaSetKeys", EmptySceneSet.INSTANCE, 48);
    static public final PropertyKey isCancellingMediaSetRenamingKey = new PropertyKey(MediaSetViewModel.class, "IsCancellingMediaSetRenaming", false, 48);
    static public final PropertyKey isCancellingMediaSetsDeletionKey = new PropertyKey(MediaSetViewModel.class, "IsCancellingMediaSetsDeletion", false, 48);
    static public final PropertyKey isDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "IsDeletingMediaSets", false, 48);
    static public final PropertyKey isRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "IsRenamingMediaSet", false, 48);
    static public final PropertyKey nameToRenameMediaSetToKey = new PropertyKey(MediaSetViewModel.class, "NameToRenameMediaSetTo", null, 48);
    static public final PropertyKey renamedMediaCountInRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "RenamedMediaCountInRenamingMediaSet", 0, 48);
    static public final PropertyKey renamingMediaSetKeyKey = new PropertyKey(MediaSetViewModel.class, "RenamingMediaSetKey", null, 48);
    static public final PropertyKey totalDeletingMediaCountInDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "TotalDeletingMediaCountInDeletingMediaSets", 0, 48);
    static public final PropertyKey totalRenamingMediaCountInRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "TotalRenamingMediaCountInRenamingMediaSet", 0, 48);
    /**
     * Set while a deletion is running so the deletion can be cancelled.
     */
    public CancellationSource deletionCancellationSource;
    public CancellationSource renamingCancellationSource;
    public MediaSetViewModel() {
        super(0);
    }
    public MediaSetViewModel(int i) {
        super(i);
    }
    /**
     * Builds the key for a directory media set called name under the document volume. Returns null
     * (and logs an error) when NameGenerator rejects the name. verifyAccess requires the caller to
     * be on the thread that owns the model.
     */
    public static MediaSetKey createDirectoryMediaSetKeyOrNull(MediaSetViewModel model, String name) {
        Preconditions.requireParameterNotNull(name, "name");
        Preconditions.verifyAccess(model);
        if (!NameGenerator.isValidName(name)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(model.getLogTag()), "createDirectoryMediaSetKeyOrNull, invalid name: '" + name + "'");
            return null;
        }
        // The cast assumes the media manager is a MediaManagerImpl. The name is appended after a
        // '/', so volume "V" and name "Trip" give "V/Trip".
        String path = (((MediaManagerImpl)model.getMediaManager()).getDocumentVolumeName() + '/' + name);
        return MediaInfoHelper.createDirectoryMediaSet(path);
    }
}
