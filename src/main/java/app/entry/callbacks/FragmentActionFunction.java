/*
 * Packs many small one-argument callbacks into one Function1, and the kind fixed at construction
 * picks the behavior. invoke casts its argument to the type that kind expects, runs
 * checkNotNullParameter on it, and then either acts on it and returns Unit or maps it to a value.
 * Kinds 0–4 reset fragments, 5–7, 18 and 22–26 extract keys, dates, sizes or durations from media
 * objects, 9–12 are Boolean predicates, and 13–17 pick one level of an Address. Kind 8 always
 * yields null, and 19–21 and 27–28 only log. Any other kind expects a RecyclerView ViewHolder.
 */
package app.entry.callbacks;

import app.util.MediaUtils;

import app.gallery.filter.LocationFilter;
import app.gallery.filter.MediaFilter;
import app.gallery.filter.MediaSetTypeMapping;
import app.gallery.filter.MonthRangeFilter;
import app.gallery.filter.YearRangeFilter;

import app.media2.MediaContentCacheKey;
import app.media2.MediaInfo2;
import app.media2.MediaKeyHolder;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.RelativeAlbum;
import app.media2.ThumbnailSource2;
import app.media2.MultiBitmapThumbnail;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.task.Task;

import android.location.Address;
import android.util.Log;

import com.taltato.gallery.fragment.CommonFaceGroupMediaSetGridFragment;
import com.taltato.gallery.fragment.FaceGroupMediaSetGridFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaSearchFragment;
import com.taltato.gallery.fragment.MediaSetFilmstripFragment;
import com.taltato.gallery.fragment.MediaSetMediaGridFragment;
import com.taltato.gallery.fragment.SceneGroupMediaSetGridFragment;
import com.taltato.gallery.media.MediaSetType;

import app.gallery.ui.FilmstripMediaInfoItemViewHolder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

/**
 * Each kind casts obj straight to its expected type, so an argument of the wrong type for the
 * chosen kind throws ClassCastException in invoke instead of being ignored.
 */
public final class FragmentActionFunction implements Function1 {

	/**
	 * Selects the branch of invoke; it is final, so one instance always performs the same action.
	 */
	public final int kind;


	public FragmentActionFunction(int i) {
		this.kind = i;
	}

    /**
     * Every branch returns at once, so no kind falls through into another; action kinds return
     * Unit.INSTANCE, while mapping kinds return the extracted value boxed as an Object.
     */
    @Override
    public final Object invoke(Object obj){
        MediaSetMediaGridFragment mediaSetMediaGridFragment;
        FaceGroupMediaSetGridFragment faceGroupFragment;
        MediaSetFilmstripFragment mediaSetFilmstripFragment;
        SceneGroupMediaSetGridFragment mediaSetListFragment;
        MediaSearchFragment mediaSearchFragment;
        MediaInfo2 media;
        MediaFilter mediaFilter;
        MediaSet mediaSet;
        Task task4;
        Task task5;
        MultiBitmapThumbnail encodableMessage;
        ThumbnailSource2 thumbnailSource2;
        MediaContentCacheKey mediaContentCacheKey;
        ViewHolder viewHolder;
        FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = null;
        boolean z = false;
        Address address6;
        switch (this.kind) {
            case 0:
                mediaSetMediaGridFragment = (MediaSetMediaGridFragment)obj;
                Preconditions.checkNotNullParameter(mediaSetMediaGridFragment, "it");
                mediaSetMediaGridFragment.scrollToTop();
                // Kind 0 differs from kinds 1 and 3 in also setting the pending state property to
                // null after scrolling to the top.
                mediaSetMediaGridFragment.setProperty(MediaSetMediaGridFragment.pendingStateProperty, null);
                return Unit.INSTANCE;
            case 1:
                faceGroupFragment = (CommonFaceGroupMediaSetGridFragment)obj;
                Preconditions.checkNotNullParameter(faceGroupFragment, "it");
                faceGroupFragment.scrollToTop();
                return Unit.INSTANCE;
            case 2:
                mediaSetFilmstripFragment = (MediaSetFilmstripFragment)obj;
                // Sets the initial content, initial key, media-set key and fallback thumbnail
                // cache properties to null before closing the grouped-media and photo-book
                // filmstrips.
                Preconditions.checkNotNullParameter(mediaSetFilmstripFragment, "it");
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).setProperty(FilmstripFragment.initialMediaContent, null);
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).setProperty(FilmstripFragment.initialMediaKey, null);
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).setProperty(MediaSetFilmstripFragment.mediaSetKey, null);
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).setProperty(FilmstripFragment.fallbackThumbnailCache, null);
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).closeGroupedMediaFilmstrip();
                ((MediaSetFilmstripFragment)mediaSetFilmstripFragment).closePhotoBookFilmstrip();
                return Unit.INSTANCE;
            case 3:
                mediaSetListFragment = (SceneGroupMediaSetGridFragment)obj;
                Preconditions.checkNotNullParameter(mediaSetListFragment, "it");
                mediaSetListFragment.scrollToTop();
                return Unit.INSTANCE;
            case 4:
                mediaSearchFragment = (MediaSearchFragment)obj;
                Preconditions.checkNotNullParameter(mediaSearchFragment, "it");
                mediaSearchFragment.clearSearchText();
                return Unit.INSTANCE;
            case 5:
                media = (MediaInfo2)obj;
                Preconditions.checkNotNullParameter(media, "m");
                // Kinds 5 and 6 delegate to MediaUtils for the primary and secondary sort keys,
                // and kind 7 returns the modification date as reported by the media object.
                return MediaUtils.primarySortKey(media);
            case 6:
                media = (MediaInfo2)obj;
                Preconditions.checkNotNullParameter(media, "m");
                return MediaUtils.secondarySortKey(media);
            case 7:
                media = (MediaInfo2)obj;
                Preconditions.checkNotNullParameter(media, "m");
                return media.getDateModified();
            case 8:
                // Kind 8 checks the Address but never reads it and always yields null.
                Preconditions.checkNotNullParameter((Address)obj, "<unused var>");
                return null;
            case 9:
                mediaSet = (MediaSet)obj;
                Preconditions.checkNotNullParameter(mediaSet, "it");
                // The set type's ordinal is translated through MediaSetTypeMapping's switch table.
                // Table values 1 and 2 accept the set outright, and value 3 accepts it only when
                // it is a RelativeAlbum whose key is not MediaSetKey.EXCLUDED. Every other value
                // gives false.
                final MediaSetType type = mediaSet.getKey().type;
                switch (MediaSetTypeMapping.$SwitchMap$com$nothing$gallery$media$MediaSetType[type.ordinal()]) {
                    case 1:
                    case 2:
                        z = true;
                        break;
                    case 3:
                        if (mediaSet instanceof RelativeAlbum && !Preconditions.areEqual(mediaSet.getKey(), MediaSetKey.EXCLUDED)) {
                            z = true;
                        }
                        break;
                    default:
                        break;
                }
                return Boolean.valueOf(z);
            case 10:
                mediaFilter = (MediaFilter)obj;
                Preconditions.checkNotNullParameter(mediaFilter, "it");
                // Kinds 10, 11 and 12 test with instanceof, so subclasses of LocationFilter,
                // YearRangeFilter or MonthRangeFilter also match.
                return mediaFilter instanceof LocationFilter;
            case 11:
                mediaFilter = (MediaFilter)obj;
                Preconditions.checkNotNullParameter(mediaFilter, "it");
                return mediaFilter instanceof YearRangeFilter;
            case 12:
                mediaFilter = (MediaFilter) obj;
                Preconditions.checkNotNullParameter(mediaFilter, "it");
                return mediaFilter instanceof MonthRangeFilter;
            case 13:
                address6 = (Address)obj;
                Preconditions.checkNotNullParameter(address6, "a");
                // Kinds 13 through 17 each return one Address level, from country name down to
                // sub-locality. An Address field that is not set comes back as null and is passed
                // on unchanged.
                return ((Address)address6).getCountryName();
            case 14:
                address6 = (Address)obj;
                Preconditions.checkNotNullParameter(address6, "a");
                return ((Address)address6).getAdminArea();
            case 15:
                address6 = (Address)obj;
                Preconditions.checkNotNullParameter(address6, "a");
                return ((Address)address6).getSubAdminArea();
            case 16:
                address6 = (Address)obj;
                Preconditions.checkNotNullParameter(address6, "a");
                return ((Address)address6).getLocality();
            case 17:
                address6 = (Address)obj;
                Preconditions.checkNotNullParameter(address6, "a");
                return ((Address)address6).getSubLocality();
            case 18:
                media = (MediaInfo2)obj;
                Preconditions.checkNotNullParameter(media, "it");
                return media.getKey();
            case 19:
                Preconditions.checkNotNullParameter((Unit)obj, "it");
                // Kind 19 ignores the Unit it receives and only writes a debug-priority log line.
                Log.println(3, TaskUtils.tag("ImageSegmentation"), "alpha, is showed");
                return Unit.INSTANCE;
            case 20:
                task4 = (Task)obj;
                Preconditions.checkNotNullParameter(task4, "it");
                // A task reporting success logs at debug priority; any other outcome logs a
                // warning stating the save failed.
                if (task4.isSucceeded()) {
                    Log.println(3, TaskUtils.tag("ImageSegmentation"), "process, success and saved");
                } else {
                    Log.println(5, TaskUtils.tag("ImageSegmentation"), "process, success but failed to save");
                }
                return Unit.INSTANCE;
            case 21:
                task4 = (Task)obj;
                Preconditions.checkNotNullParameter(task4, "it");
                if (task4.isSucceeded()) {
                    // the success message is only logged with verbose logging on
                    if (LogConfig.verboseEnabled) {
                        Log.println(2, TaskUtils.tag("ImageSegmentation"), "onAction, copyBitmapToClipboard success");
                    }
                } else {
                    // Failure is logged as a warning regardless of LogConfig.verboseEnabled.
                    Log.println(5, TaskUtils.tag("ImageSegmentation"), "onAction, copyBitmapToClipboard failed");
                }
                return Unit.INSTANCE;
            case 22:
                encodableMessage = (MultiBitmapThumbnail)obj;
                Preconditions.checkNotNullParameter(encodableMessage, "it");
                // Kinds 22 and 23 both return the thumbnail's total size.
                return encodableMessage.totalSize;
            case 23:
                encodableMessage = (MultiBitmapThumbnail)obj;
                Preconditions.checkNotNullParameter(encodableMessage, "it");
                return encodableMessage.totalSize;
            case 24:
                thumbnailSource2 = (ThumbnailSource2)obj;
                Preconditions.checkNotNullParameter(thumbnailSource2, "it");
                // Kind 24 returns the source's duration as given by getDuration, boxed.
                return thumbnailSource2.getDuration();
            case 25:
                mediaContentCacheKey = (MediaContentCacheKey)obj;
                Preconditions.checkNotNullParameter(mediaContentCacheKey, "it");
                // Kind 25 unwraps the cache key to its mediaKey field.
                return mediaContentCacheKey.mediaKey;
            case 26:
                Preconditions.checkNotNullParameter((MediaKeyHolder)obj, "it");
                // Kind 26 yields the constant 1L for every holder, whatever it contains.
                return 1L;
            case 27:
                task4 = (Task)obj;
                Preconditions.checkNotNullParameter(task4, "it");
                // Kinds 27 and 28 distinguish only cancellation: a cancelled task logs a warning,
                // and every other outcome, including failure, is logged at debug priority as
                // completed.
                if (task4.isCancelled()) {
                    Log.println(5, TaskUtils.tag("MediaStoreMediaSource"), "restoreMediaAsyncImpl, waiting for media synchronization has been cancelled");
                } else {
                    Log.println(3, TaskUtils.tag("MediaStoreMediaSource"), "restoreMediaAsyncImpl, media synchronization completed");
                }
                return Unit.INSTANCE;
            case 28:
                task5 = (Task)obj;
                Preconditions.checkNotNullParameter(task5, "it");
                if (task5.isCancelled()) {
                    Log.println(5, TaskUtils.tag("MediaStoreMediaSource"), "deleteMediaAsyncImpl, waiting for media synchronization has been cancelled");
                } else {
                    Log.println(3, TaskUtils.tag("MediaStoreMediaSource"), "deleteMediaAsyncImpl, media synchronization completed");
                }
                return Unit.INSTANCE;
            default:
                viewHolder = (ViewHolder)obj;
                Preconditions.checkNotNullParameter(viewHolder, "it");
                // Holders of other types pass through untouched; only a
                // FilmstripMediaInfoItemViewHolder has lazy mode switched off.
                if (viewHolder instanceof FilmstripMediaInfoItemViewHolder) {
                    filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder)viewHolder;
                }
                if (filmstripMediaInfoItemViewHolder != null) {
                    ((FilmstripMediaInfoItemViewHolder)filmstripMediaInfoItemViewHolder).setLazyMode(false);
                }
                return Unit.INSTANCE;
        }
    }
}
