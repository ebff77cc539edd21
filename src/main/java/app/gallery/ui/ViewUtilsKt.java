/*
 * Static view helpers: a shared decelerating interpolator, geometry readers in parent coordinates,
 * a synthetic touch cancel, parent-based measuring for a RecyclerView, and fade-and-slide
 * animations. The slide helpers shift the view horizontally by a quarter of the window width read
 * from the hosting BaseActivity's PROP_WINDOW_WIDTH property, or by 0 when no BaseActivity is
 * found. prepareSlideIn sets the start state that animateSlideIn then animates back to full alpha
 * and zero translation, while animateSlideOut animates to that same start state.
 */
package app.gallery.ui;

import app.protobuf.ActivityResolver;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.activity.BaseActivity;

public abstract class ViewUtilsKt {

    /**
     * Factor 2.2 makes the slowdown toward the end stronger than the default factor of 1.
     */
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(2.2f);

    /** The same interpolator, under the name the grid fragment reads. */
    public static final DecelerateInterpolator DEFAULT_INTERPOLATOR = DECELERATE_INTERPOLATOR;

    /** Dispatches an ACTION_CANCEL touch event to the view. */
    public static final void cancelTouch(View view) {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Action 3 is MotionEvent.ACTION_CANCEL at position (0, 0), with down time and event time
        // both set to now.
        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
        try {
            view.dispatchTouchEvent(obtain);
        } finally {
            // Recycling in finally returns the event to the pool even if dispatch throws.
            obtain.recycle();
        }
    }

    public static final float getCenterX(View view) {
        // Left edge plus half the width, in parent coordinates and ignoring translation; left 100
        // and width 50 give 125.
        return (view.getWidth() * 0.5f) + view.getLeft();
    }

    /** Same as {@link #getCenterX}, under the name the strip's helpers call. */
    public static final float centerX(View view) {
        return getCenterX(view);
    }

    /**
     * The view's top edge in its parent's coordinates including its translation, where it is drawn
     * now; for top 500 and translation -20 it gives 480.
     */
    public static final float getOffsetTop(View view) {
        return view.getTop() + view.getTranslationY();
    }

    public static final float getCenterY(View view) {
        // Vertical counterpart of getCenterX; translation is not included, unlike getOffsetTop.
        return (view.getHeight() * 0.5f) + view.getTop();
    }

    /** Measures the view against its parent's size, following its layout params. */
    public static final void measureInParent(RecyclerView recyclerView) {
        int widthSpec;
        int heightSpec;
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // Nothing is measured when the layout params are missing or the parent is not a View.
        if (layoutParams != null) {
            ViewParent parent = recyclerView.getParent();
            View view = null;
            if (parent instanceof View) {
                view = (View) parent;
            }
            if (view != null) {
                int i = layoutParams.width;
                // -2 is WRAP_CONTENT and gives the parent's width with UNSPECIFIED mode, -1 is
                // MATCH_PARENT and gives exactly the parent's width, and any other value is used
                // as an exact pixel size; 1073741824 is MeasureSpec.EXACTLY, so a width of 300
                // yields EXACTLY 300.
                if (i != -2) {
                    if (i != -1) {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(i, 1073741824);
                    } else {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), 1073741824);
                    }
                } else {
                    widthSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), 0);
                }
                int i2 = layoutParams.height;
                if (i2 != -2) {
                    if (i2 != -1) {
                        heightSpec = View.MeasureSpec.makeMeasureSpec(i2, 1073741824);
                    } else {
                        heightSpec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), 1073741824);
                    }
                } else {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), 0);
                }
                recyclerView.measure(widthSpec, heightSpec);
            }
        }
    }

    /** Hides the view and shifts it by a quarter of the activity's window width, ready to slide in. */
    public static final void prepareSlideIn(View view) {
        int i;
        BaseActivity baseActivity;
        Context context = view.getContext();
        // Resolves the context to its activity when one is found; a null result keeps the view's
        // own context.
        Context activityContext = ActivityResolver.findActivity(context);
        if (activityContext != null) {
            context = activityContext;
        }
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        } else {
            baseActivity = null;
        }
        if (baseActivity != null) {
            i = ((Number) baseActivity.getProperty(BaseActivity.PROP_WINDOW_WIDTH)).intValue();
        } else {
            i = 0;
        }
        // For a window width of 1080 the view starts at alpha 0 shifted 270 pixels right, then is
        // made VISIBLE (0).
        view.setAlpha(0.0f);
        view.setTranslationX(i * 0.25f);
        view.setVisibility(0);
    }

    public static final ViewPropertyAnimator animateSlideIn(View view) {
        view.setVisibility(0);
        ViewPropertyAnimator animate = view.animate();
        // Cancelling first stops any running slide-out, so the two animations do not both drive
        // alpha and translation.
        animate.cancel();
        ViewPropertyAnimator translationX = animate.alpha(1.0f).setDuration(250L).setInterpolator(DECELERATE_INTERPOLATOR).setStartDelay(0L).translationX(0.0f);
        return translationX;
    }

    public static final ViewPropertyAnimator animateSlideOut(View view) {
        int i;
        BaseActivity baseActivity;
        Context context = view.getContext();
        // Unlike prepareSlideIn this checks the view's context directly without resolving an
        // activity, so a context that is not itself a BaseActivity gives an offset of 0.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        } else {
            baseActivity = null;
        }
        if (baseActivity != null) {
            i = ((Number) baseActivity.getProperty(BaseActivity.PROP_WINDOW_WIDTH)).intValue();
        } else {
            i = 0;
        }
        // Visibility is left as it is, so the view stays VISIBLE at alpha 0 after the animation
        // ends unless the caller hides it.
        ViewPropertyAnimator translationX = view.animate().alpha(0.0f).setDuration(250L).setInterpolator(DECELERATE_INTERPOLATOR).setStartDelay(0L).translationX(i * 0.25f);
        return translationX;
    }
}
