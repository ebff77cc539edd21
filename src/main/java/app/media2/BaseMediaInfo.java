package app.media2;

import android.net.Uri;

import app.category.MediaCategory;
import app.collection.CollectionTracking;
import app.protobuf.ObjectPools;
import app.util.MediaKeys;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseMediaInfo extends BaseMediaInfo2 implements MediaInfo2 {

	public String displayName2;
	public String mimeType2;
	public String bucketName;
	public MediaCategory mediaType;
	public String path;
	public final MediaKey key;
	public final long mediaId;
	public String originalPath;
	// The file's full path (the media store's _data).
	public String dataPath = "";

	public BaseMediaInfo(long j, MediaStoreMediaSource mediaStoreMediaSource) {
		super();
		Intrinsics.checkNotNullParameter(mediaStoreMediaSource, "source");
		this.displayName2 = "";
		this.mimeType2 = "";
		this.bucketName = "";
		this.mediaType = MediaCategory.UNKNOWN;
		this.path = "";
		// The key is built from the source and the decimal text of the media id, so ids 5 and 5L
		// give the same key.
		this.key = MediaKeys.createMediaKey(mediaStoreMediaSource, String.valueOf(j));
		this.mediaId = j;
	}

	/**
	 * This copy constructor rebuilds the object from another instance; a null map means the
	 * attributes are copied from that instance.
	 */
	public BaseMediaInfo(BaseMediaInfo baseMediaInfo, Map map) {
		super(0);
		Set set;
		this.displayName = "";
		this.exifData = MapsKt.emptyMap();
		this.labels = SetsKt.emptySet();
		this.mimeType = "";
		this.mediaKind = MediaKind.NONE;
		this.generation = baseMediaInfo.generation;
		// These setter pairings cross fields, such as dateAdded from dateTaken and size from
		// width, so the copy depends on this exact mapping; changing a pair changes what is
		// copied.
		setDateAdded(baseMediaInfo.getDateTaken());
		setDisplayName(baseMediaInfo.getTitle());
		setSize(baseMediaInfo.getWidth());
		if (map == null) {
			Map attributes = baseMediaInfo.getAttributes();
			// An empty attribute map becomes the shared EmptyMap, and only a non-empty one takes a
			// pooled copy.
			map = attributes.isEmpty() ? MapsKt.emptyMap() : ObjectPools.obtainMapFrom(attributes);
		}
		setExifData(map);
		setLocation(baseMediaInfo.getExif());
		Set set2 = baseMediaInfo.labels;
		if (set2.isEmpty()) {
			set = SetsKt.emptySet();
		} else {
			AtomicLong counter = CollectionTracking.hashSetIds;
			// Labels are copied into a pooled set, or the shared EmptySet when empty, so the copy
			// never shares the source's set.
			set = ObjectPools.obtainSetFrom(set2);
		}
		this.labels = set;
		setFavorite(baseMediaInfo.isCloud());
		setPlayable(baseMediaInfo.isLocal());
		setHdr(baseMediaInfo.isExpired());
		setMotionPhoto(baseMediaInfo.isEditable());
		setPinned(baseMediaInfo.isSecure());
		setVideo(baseMediaInfo.isTakenByCamera());
		setEdited(baseMediaInfo.edited);
		this.trashed = baseMediaInfo.trashed;
		setCorrupted(baseMediaInfo.isTrashed());
		setDuration(baseMediaInfo.getDateModified());
		setMimeType(baseMediaInfo.getMimeType());
		setOrientation(baseMediaInfo.getType());
		setMediaKind(baseMediaInfo.getLocation());
		this.rowId = baseMediaInfo.rowId;
		setDateModified(baseMediaInfo.getDuration());
		this.displayName2 = "";
		this.mimeType2 = "";
		this.bucketName = "";
		this.mediaType = MediaCategory.UNKNOWN;
		this.path = "";
		setDisplayName2(baseMediaInfo.getDisplayName());
		setMimeType2(baseMediaInfo.getMimeType2());
		setBucketName(baseMediaInfo.getBucketName());
		setMediaType(baseMediaInfo.getMediaType());
		setPath(baseMediaInfo.getPath());
		// key and mediaId are kept from the source, so the copy keeps the same identity.
		this.key = baseMediaInfo.getKey();
		this.mediaId = baseMediaInfo.mediaId;
		this.originalPath = baseMediaInfo.originalPath;
		this.dataPath = baseMediaInfo.dataPath;
	}

	@Override
	public boolean isSameAs(MediaInfo2 mediaInfo2) {
		Intrinsics.checkNotNullParameter(mediaInfo2, "mediaInfo");
		// All of mediaId, display name, second MIME type, bucket, media type and path must match
		// before the inherited comparison runs.
		if (!(mediaInfo2 instanceof BaseMediaInfo) || this.mediaId != ((BaseMediaInfo) mediaInfo2).mediaId || !(mediaInfo2 instanceof BaseMediaInfo) || !Intrinsics.areEqual(getDisplayName(), ((BaseMediaInfo) mediaInfo2).getDisplayName()) || !Intrinsics.areEqual(getMimeType2(), ((BaseMediaInfo) mediaInfo2).getMimeType2()) || !Intrinsics.areEqual(getBucketName(), ((BaseMediaInfo) mediaInfo2).getBucketName()) || getMediaType() != ((BaseMediaInfo) mediaInfo2).getMediaType() || !Intrinsics.areEqual(getPath(), ((BaseMediaInfo) mediaInfo2).getPath())) {
			return false;
		}
		return super.isSameAs(mediaInfo2);
	}

	public String getDisplayName() {
		return this.displayName2;
	}

	public final Uri getContentUri() {
		// A URI is built only when isExpired() is true; otherwise the result is null, and callers
		// must handle that.
		if (isExpired()) {
			return Uri.parse(MediaStoreMediaSource.PROXY_FILES_URI + "/" + this.mediaId);
		}
		return null;
	}

	@Override
	public MediaKey getKey() {
		return this.key;
	}

	// The folder the file lies in (kept in displayName2).
	public String getDirectory() {
		return this.displayName2;
	}

	// The file's name (kept in mimeType2).
	public String getFileName() {
		return this.mimeType2;
	}

	public String getMimeType2() {
		return this.mimeType2;
	}

	public String getBucketName() {
		return this.bucketName;
	}

	public MediaCategory getMediaType() {
		return this.mediaType;
	}

	public String getPath() {
		return this.path;
	}

	public void setDisplayName2(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.displayName2 = str;
	}

	public void setMimeType2(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.mimeType2 = str;
	}

	public final String getDataPath() {
		return this.dataPath;
	}

	public final void setDataPath(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.dataPath = str;
	}

	// The factory's names for the fields it fills from a media-store row (see the copy
	// constructor for where each is kept).
	public final void setDirectoryPath(String str) {
		setDisplayName2(str);
	}

	public final String getDirectoryPath() {
		return getDirectory();
	}

	public final String getRelativePath() {
		return getBucketName();
	}

	public final MediaCategory getCategory() {
		return getMediaType();
	}

	public final String getVolumeName() {
		return getPath();
	}

	// The file's modification time (the value getDateModified() reads).
	public final long getDateModified2() {
		return getDateModified();
	}

	public final void setFileName(String str) {
		setMimeType2(str);
	}

	public final void setRelativePath(String str) {
		setBucketName(str);
	}

	public final void setCategory(MediaCategory mediaCategory) {
		setMediaType(mediaCategory);
	}

	public final void setVolumeName(String str) {
		setPath(str);
	}

	public final void setDateExpires(long j) {
		setSize(j);
	}

	public final void setTakenTime(long j) {
		setDateModified(j);
	}

	public final void setProcessingState(MediaKind mediaKind) {
		setMediaKind(mediaKind);
	}

	public final void setExtras(Map map) {
		setExifData(map);
	}

	public final void setInCameraFolder(boolean z) {
		setVideo(z);
	}

	public final void setScreenshot(boolean z) {
		setMotionPhoto(z);
	}

	public final void setDownloaded(boolean z) {
		setFavorite(z);
	}

	// The three folder flags under the names a moved copy sets them by (MoveMediaTask): the
	// primary (camera) folder, the screenshots folder and the third app folder.
	public final void setImagePath(boolean z) {
		setInCameraFolder(z);
	}

	public final void setVolumePath(boolean z) {
		setScreenshot(z);
	}

	public final void setFilesPath(boolean z) {
		setDownloaded(z);
	}

	public final void setHiddenFileFound(boolean z) {
		setHdr(z);
	}

	public final void setSelfie(boolean z) {
		setPinned(z);
	}

	public final void setTakenByNothingCamera(boolean z) {
		setEdited(z);
	}

	// Where the media came from, as MediaInfoFactory flags it from its relative path: the camera
	// folder (kept in video), the screenshots folder (motionPhoto), the downloads/essential-space
	// folder (favorite).
	public final boolean isTakenByCamera() {
		return this.video;
	}

	public final boolean isTakenByScreenshot() {
		return this.motionPhoto;
	}

	public final boolean isCreatedByEssentialSpace() {
		return this.favorite;
	}

	// A placeholder the camera left while it still writes the media (the temporary flag).
	public final boolean isPlaceholder() {
		return isReadOnly();
	}

	// The gallery may write the media without asking for permission.
	public final boolean hasWriteAccess() {
		return !isReadOnly();
	}

	// Hidden media: the factory keeps the uuid of its hidden file in originalPath (null otherwise);
	// such media are trashed by moving their file, not through the media store.
	public final boolean isEntry() {
		return this.originalPath != null;
	}

	public final void setOriginalPath(String str) {
		this.originalPath = str;
	}

	public void setBucketName(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.bucketName = str;
	}

	public void setMediaType(MediaCategory mediaCategory) {
		Intrinsics.checkNotNullParameter(mediaCategory, "<set-?>");
		this.mediaType = mediaCategory;
	}

	public void setPath(String str) {
		Intrinsics.checkNotNullParameter(str, "<set-?>");
		this.path = str;
	}
}
