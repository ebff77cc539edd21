/*
 * One Function1 type whose kind picks among three callbacks that share an int position and an
 * untyped state object. Kind 0 tests a MediaFilter against a year and clears a shared BooleanRef
 * on a mismatch. Kind 1 pushes a seek-bar offset and insets into filmstrip media-info holders, and
 * kind 2 finds the adapter position of the filmstrip item under a horizontal coordinate. The real
 * type of state follows kind: BooleanRef, Insets or IntRef.
 */
package app.gallery.filter;

import android.graphics.Insets;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.taltato.gallery.fragment.CommonFilmstripFragment;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import app.event.AppPrefs;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.IntRef;
import app.protobuf.Preconditions;

import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.FilmstripViewHolder;

public final class ScrollLambda implements Function1 {
    public final int kind;
    public final int position;
    public final Object state;

    public ScrollLambda(int position, int kind, Object state) {
        this.kind = kind;
        this.position = position;
        this.state = state;
    }

    /**
     * Selects kind 2, where position is an x coordinate and the IntRef collects the result.
     */
    public ScrollLambda(IntRef closestPosition, int position) {
        this.kind = 2;
        this.state = closestPosition;
        this.position = position;
    }

    @Override
    public final Object invoke(Object arg) {
        boolean keep = true;
        Unit unit = Unit.INSTANCE;
        int position = this.position;
        Object state = this.state;
        switch (this.kind) {
            case 0: {
                MediaFilter mediaFilter = (MediaFilter) arg;
                AppPrefs appPrefs = MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNullParameter(mediaFilter, "it");
                YearRangeFilter yearFilter;
                // Every filter other than a YearRangeFilter returns true, as does a current one or
                // one starting at position. With position 2021, a non-current filter starting at
                // 2019 returns false and sets the BooleanRef to false.
                if (!(mediaFilter instanceof YearRangeFilter) ||
                        (yearFilter = (YearRangeFilter) mediaFilter).current ||
                        yearFilter.startYear == position) {
                    return Boolean.valueOf(keep);
                }
                keep = false;
                ((BooleanRef) state).element = false;
                return Boolean.valueOf(keep);
            }
            case 1: {
                ViewHolder viewHolder = (ViewHolder) arg;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(viewHolder, "it");
                FilmstripMediaInfoItemViewHolder mediaInfoHolder;
                if (viewHolder instanceof FilmstripMediaInfoItemViewHolder) {
                    mediaInfoHolder = (FilmstripMediaInfoItemViewHolder) viewHolder;
                }
                else {
                    mediaInfoHolder = null;
                }
                if (mediaInfoHolder != null) {
                    // updateSeekBarMargins runs only when the offset changes, while insets are
                    // applied on every call.
                    if (mediaInfoHolder.seekBarOffset != position) {
                        mediaInfoHolder.seekBarOffset = position;
                        mediaInfoHolder.updateSeekBarMargins();
                    }
                    mediaInfoHolder.setInsets(
                            (Insets) state);
                }
                return unit;
            }
            default: {
                FilmstripViewHolder holder = (FilmstripViewHolder) arg;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(holder, "holder");
                View view = holder.itemView;
                Preconditions.checkNotNullExpressionValue(view, "itemView");
                // A view with no parent is not attached, so its bounds are not used.
                if (view.getParent() != null) {
                    IntRef closestPosition = (IntRef) state;
                    // A negative element means no holder has matched yet; the first match wins and
                    // later ones are skipped.
                    if (closestPosition.element < 0) {
                        // Widens the view's span by its insets: with left 100, left inset 10,
                        // right 300, right inset 10 and position 95, leftDistance is 5 and
                        // rightDistance is 215, both non-negative, so the item matches.
                        int leftDistance = position - (view.getLeft() - holder.getLeftInset());
                        int right = view.getRight();
                        int rightDistance = holder.getRightInset() + right - position;
                        if (leftDistance >= 0 && rightDistance >= 0) {
                            closestPosition.element = holder.getAdapterPosition();
                        }
                    }
                }
                return unit;
            }
        }
    }
}
