/*
 * Puts a transparent overlay over a filmstrip view to stop touches, and owns the bitmaps, tasks,
 * toast, snackbar and preview view that are held while that overlay is up. setTouchBlocking(true)
 * adds one full-size clickable child that takes touches through MediaTouchListener.
 * setTouchBlocking(false) removes that child, cancels pendingTask and turns dragging off. After
 * either change the fragment's ViewPager2 input flag is set again from the fragment's own
 * isUserInputEnabled(). close() first turns blocking off, then releases each held resource and
 * sets its field to null, so a second call finds null fields and skips those releases.
 */
package com.taltato.gallery.fragment;

import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.FileExportManagerImpl;

import app.protobuf.Preconditions;
import app.core.LazyComponent;
import com.google.android.material.snackbar.Snackbar;
import app.media2.MediaEvents;
import app.media2.MediaTouchListener;
import app.media2.ScopedResource;
import app.media2.ShareActionLambda;
import app.task.CancellationSource;
import app.gallery.ui.BlurredBackdropView;
import app.gallery.ui.DragController;
import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class FilmstripTouchController implements java.lang.AutoCloseable {
    /**
     * Snackbar that close() dismisses and then sets to null.
     */
    public Snackbar loader;
    public BlurredBackdropView previewView;
    public DragController bitmapHolder;
    public View blockingView;
    public final CommonFilmstripFragment fragment;
    /**
     * close() resets this to false.
     */
    public boolean touchBlocked;
    /**
     * Released with close() on the ScopedResource and then set to null, as secondaryBitmap is.
     */
    public ScopedResource loadedBitmap;
    /**
     * Cancelled and cleared both when blocking is turned off and in close().
     */
    public CancellationSource pendingTask;
    public final LazyComponent bitmapSpec;
    public CancellationSource secondaryTask;
    public Toast toast;
    public ScopedResource secondaryBitmap;
    public final Handler handler;
    public final LazyComponent fileExportSpec;
    public final View view;
    public PointF touchPoint;

    /**
     * Works only when the controlled view is a ViewGroup; for any other view it logs a warning and
     * returns before it changes the overlay or the pager.
     */
    public final void setTouchBlocking(boolean z) {
        if (this.view instanceof ViewGroup) {
            String TAG = LogConfig.TAG;
            String tag = TaskUtils.galleryTag("ImageSegmentation");
            String message = "requestTouchBlocking, isBlocking: " + z;
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(3, tag, text);
        } else {
            String TAG2 = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "requestTouchBlocking, not view group, ignore it");
            return;
        }
        // The overlay view is built once and reused; the indexOfChild check stops a repeated true
        // call from adding it to the group twice.
        if (z) {
            View view = this.blockingView;
            if (view == null) {
                view = new View(((ViewGroup) this.view).getContext());
                // -1 is MATCH_PARENT for both sides, so the overlay covers the whole group; color
                // 0 makes it transparent, and clickable plus focusable let it take the touches.
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                view.setBackgroundColor(0);
                view.setClickable(true);
                view.setFocusable(true);
                view.setOnTouchListener(new MediaTouchListener(0, this));
                this.blockingView = view;
            }
            if (((ViewGroup) this.view).indexOfChild(view) == -1) {
                ((ViewGroup) this.view).addView(view);
            }
        } else {
            if (this.blockingView != null) {
                ((ViewGroup) this.view).removeView(this.blockingView);
            }
            // Setting the reference to null means the next blocking call builds a new overlay.
            this.blockingView = null;
            CancellationSource cancellationSource = this.pendingTask;
            if (cancellationSource != null) {
                cancellationSource.cancel();
            }
            this.pendingTask = null;
            // Dragging is turned off only when a drag controller has been set.
            if (this.bitmapHolder != null) {
                this.bitmapHolder.setDragEnabled(false, new ShareActionLambda(this, 0));
            }
        }
        // Runs on both branches, so the pager's input state follows the fragment after each
        // change.
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;
        ViewPager2 viewPager2 = commonFilmstripFragment.mediaViewPager;
        if (viewPager2 != null) {
            boolean userInputEnabled = commonFilmstripFragment.isUserInputEnabled();
            viewPager2.setUserInputEnabled(userInputEnabled);
        }
    }

    /**
     * Only handler is checked for null; fragment and view are stored as given.
     */
    public FilmstripTouchController(CommonFilmstripFragment fragment, View view, Handler handler) {
        this.fragment = fragment;
        Preconditions.checkNotNull(handler, "handler");
        this.view = view;
        this.handler = handler;
        // Both components are wrapped in LazyComponent and are not built in the constructor.
        this.fileExportSpec = new LazyComponent(FileExportManagerImpl.class, false, null);
        this.bitmapSpec = new LazyComponent(MediaEvents.class, false, null);
    }

    @Override
    public final void close() {
        // Runs first, so the overlay is removed, pendingTask is cancelled and dragging is off
        // before the rest is released.
        setTouchBlocking(false);
        if (this.loadedBitmap != null) {
            this.loadedBitmap.close();
        }
        this.loadedBitmap = null;
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
        }
        this.pendingTask = null;
        if (this.secondaryTask != null) {
            this.secondaryTask.cancel();
        }
        this.secondaryTask = null;
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = null;
        if (this.secondaryBitmap != null) {
            this.secondaryBitmap.close();
        }
        this.secondaryBitmap = null;
        if (this.loader != null) {
            // The "saved" bar is dismissed with the controller.
            this.loader.dismiss();
        }
        this.loader = null;
        // The preview's bitmap is cleared before the reference is dropped, so the view no longer
        // holds the released image.
        if (this.previewView != null) {
            this.previewView.setBitmap(null);
        }
        this.previewView = null;
        this.bitmapHolder = null;
        this.touchBlocked = false;
    }
}
