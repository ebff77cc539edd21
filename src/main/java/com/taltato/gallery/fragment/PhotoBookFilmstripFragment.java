/*
 * Filmstrip screen for a photo book set that pages through media with a ViewPager2. Two properties
 * are kept across recreation: whether details are shown, and a bitmap for the initially opened
 * media. onSaveInstanceState writes them, together with the current media key, into the bundle,
 * and onViewCreated reads them back, passing the bitmap through an IBinder. On each page change
 * the stored bitmap is given to the view holder of the initial media, and it is dropped as soon as
 * a different media becomes current.
 */
package com.taltato.gallery.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import app.entry.callbacks.PageChangeListener;
import app.collection.ChangeAwareList;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BitmapInterfaceProxy;
import app.core.IBitmapInterface;
import kotlin.jvm.internal.Intrinsics;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import navigation.BackPressEvent;
import androidx.viewpager2.widget.MarginPageTransformer;
import app.property.PropertyKey;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripPhotoBookItemViewHolder;
import app.gallery.ui.MediaViewPagerUtils;

import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel;

public final class PhotoBookFilmstripFragment extends MediaSetFilmstripFragment<MediaSetFilmstripViewModel> {
    
    /**
     * Both properties are keyed by this class. The details flag defaults to false and the media
     * content to null.
     */
    public static final PropertyKey isDetailsShownProperty = new PropertyKey(PhotoBookFilmstripFragment.class, "IsDetailsShown", Boolean.FALSE, 56);
    public static final PropertyKey mediaContentProperty = new PropertyKey(PhotoBookFilmstripFragment.class, "MediaContent", null, 56);
    
    public GestureDetector gestureDetector;
    /**
     * Set once in the constructor and returned by getMediaViewPagerId.
     */
    public final int mediaViewPagerId;
    
    public PhotoBookFilmstripFragment() {
        mediaViewPagerId = 2131362157;
    }
    
    @Override
    public final int getMediaViewPagerId() {
        return mediaViewPagerId;
    }
    
    @Override
    public final boolean onBackPressed() {
        return onBackPressed(BackPressEvent.BACK_PRESSED);
    }
    
    @Override
    public final void onMediaPageChanged(ChangeAwareList mediaList, int newPos, int oldPos) {
        // The superclass runs first. The current media is then read from the view model and
        // matched to a bound holder by its key.
        super.onMediaPageChanged(mediaList, newPos, oldPos);
        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) this.viewModel;
        MediaInfo2 currentMedia;
        BindingHolder holder;
        // With no view model, no current media or no bound holder for it, nothing is updated and
        // the stored bitmap is kept.
        if (filmstripViewModel != null && (currentMedia = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMedia)) != null) {
            holder = FilmstripFragment.getViewHolderOrNull(this, new KeyEqualityPredicate(currentMedia, 0), FilmstripPhotoBookItemViewHolder.class);
        } else {
            holder = null;
        }
        FilmstripPhotoBookItemViewHolder currentViewHolder = (FilmstripPhotoBookItemViewHolder) holder;
        if (currentViewHolder != null) {
            MediaInfo2 holderMedia = (MediaInfo2) currentViewHolder.element;
            // Only the page showing the initially opened media keeps the restored bitmap.
            if (Intrinsics.areEqual(holderMedia != null ? holderMedia.getKey() : null, getPropertyValue(FilmstripFragment.initialMediaKey))) {
                currentViewHolder.updateThumbnail((Bitmap) getPropertyValue(mediaContentProperty));
                return;
            }
            // When any other media is current, the stored bitmap is dropped. A later return to the
            // initial page then passes null to updateThumbnail.
            setProperty(mediaContentProperty, null);
        }
    }
    
    @Override
    public final void onDestroyView() {
        // Cleared together with the view, because onViewCreated builds a new one each time.
        gestureDetector = null;
        super.onDestroyView();
    }
    
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written on every save so recreation can restore these keys.
        {
            bundle.putBoolean("is_details_shown", (Boolean) getPropertyValue(isDetailsShownProperty));
            Bitmap media = (Bitmap) getPropertyValue(mediaContentProperty);
            if (media != null) {
                // The bitmap goes into the bundle as a binder that wraps it, not as bitmap data. A
                // null bitmap writes no key at all.
                bundle.putBinder("media_content", new BitmapBinder(media));
            }
            FilmstripViewModel filmstripViewModel = (FilmstripViewModel) this.viewModel;
            MediaInfo2 currentMedia;
            BindingHolder holder;
            if (filmstripViewModel != null && (currentMedia = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMedia)) != null) {
                holder = FilmstripFragment.getViewHolderOrNull(this, new KeyEqualityPredicate(currentMedia, 0), FilmstripPhotoBookItemViewHolder.class);
            } else {
                holder = null;
            }
            FilmstripPhotoBookItemViewHolder itemHolder = (FilmstripPhotoBookItemViewHolder) holder;
            if (itemHolder != null) {
                MediaInfo2 holderMedia = (MediaInfo2) itemHolder.element;
                if (holderMedia != null) {
                    MediaKey key = holderMedia.getKey();
                    if (key != null) {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), "onSaveInstanceState, current media: " + key);
                        // The key is written only when a bound holder for the current media has an
                        // element with a key. A holder without one logs an error. When no holder
                        // is found, nothing is written and nothing is logged.
                        bundle.putParcelable("current_media_key", key);
                        return;
                    }
                }
                Log.println(6, TaskUtils.galleryTag(getLogTag()), "onSaveInstanceState, no current media");
            }
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        if (savedState != null) {
            // A missing flag reads as false, which matches the property's default.
            Boolean details = savedState.getBoolean("is_details_shown");
            setProperty(isDetailsShownProperty, details);
            IBinder binder = savedState.getBinder("media_content");
            if (binder != null) {
                IBitmapInterface remoteBitmapInterface;
                // This is the standard binder lookup. Within the same process the local
                // IBitmapInterface object is used directly; otherwise a proxy is wrapped around
                // the binder and fetchBitmap goes through it.
                IInterface queriedInterface = binder.queryLocalInterface("com.taltato.gallery.IBitmapInterface");
                if (queriedInterface != null && queriedInterface instanceof IBitmapInterface) {
                    remoteBitmapInterface = (IBitmapInterface) queriedInterface;
                } else {
                    BitmapInterfaceProxy proxy = new BitmapInterfaceProxy();
                    remoteBitmapInterface = proxy;
                    proxy.remote = binder;
                }
                Bitmap bitmap = remoteBitmapInterface.fetchBitmap();
                setProperty(mediaContentProperty, bitmap);
            }
        }
        // Created after any restore, on every view creation, and released in onDestroyView.
        gestureDetector = new GestureDetector(getContext(), new MediaGestureListener(1, this));
    }
    
    @Override
    public final void setupMediaViewPager(ChangeAwareList mediaList, ViewPager2 viewPager) {
        String logTag = getLogTag();
        if (LogConfig.verboseLogEnabled) {
            Log.println(2, TaskUtils.galleryTag(logTag), "onSetupMediaViewPager");
        }
        // The adapter is set before setCurrentItem so the stored position exists in the pager.
        viewPager.setAdapter(new MediaListAdapter(this, mediaList));
        PageChangeListener pageChangeListener = new PageChangeListener(this, viewPager, 2);
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        viewPager.setPageTransformer(new MarginPageTransformer(getResources().getDimensionPixelSize(2131165397)));
        // The position comes from the view model's currentMediaPosition, which must be a Number.
        // Passing false makes the jump without smooth scrolling.
        viewPager.setCurrentItem(((Number) ((MediaSetFilmstripViewModel) getViewModel()).getProperty(FilmstripViewModel.currentMediaPosition)).intValue(), false);
        // Posted at the front of the main handler's queue, so it runs ahead of messages already
        // waiting there.
        mainHandler.postAtFrontOfQueue(new FragmentRunnable(3, this));
        MediaViewPagerUtils.configure(viewPager);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates through a clone bound to the fragment's context. attachToRoot is false because
        // the fragment system adds the returned view to its container itself.
        LayoutInflater localInflater = inflater.cloneInContext(requireContext());
        View rootView = localInflater.inflate(2131558547, container, false);
        return rootView;
    }
}
