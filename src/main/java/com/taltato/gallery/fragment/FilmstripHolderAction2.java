/*
 * A single Function1 whose behaviour is chosen by kind, each applying one small operation to a
 * view holder. Kinds 1, 4 and 6 switch lazy mode on, and 5 and 7 switch it off. Kind 2 disables
 * fling, 3 invalidates the media view, and 8 disables details, filmstrip ratio and fling. Kind 9
 * resets alpha, scale and translation on the item view, and 0 only checks for null. Kinds 0 to 9
 * return Unit; kinds 10 and above return a Boolean saying whether the holder is a
 * MediaSearchHeaderHolder.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.FilmstripViewHolder;

public final class FilmstripHolderAction2 implements Function1 {
    public final int kind;

    public FilmstripHolderAction2(int i) {
        // The constructor does no range check; any kind above 13 takes the default branch.
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast runs before the null check, so a holder of the wrong type throws
                // ClassCastException; after that, this kind returns Unit and does nothing else.
                Intrinsics.checkNotNullParameter((FilmstripViewHolder) obj, "holder");
                return Unit.INSTANCE;
            case 1: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "it");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                // Holders that are not FilmstripMediaInfoItemViewHolder pass the null check but
                // are left untouched; the same pattern holds for kinds 2 to 8.
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setLazyMode(true);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "holder");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setFlingEnabled(false);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "holder");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.mediaView.invalidate();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Intrinsics.checkNotNullParameter((BindingHolder) obj, "holder");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setLazyMode(true);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "it");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setLazyMode(false);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "it");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setLazyMode(true);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "it");
                FilmstripMediaInfoItemViewHolder viewHolder = null;
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                }
                if (viewHolder != null) {
                    viewHolder.setLazyMode(false);
                }
                return Unit.INSTANCE;
            }
            case 8: {
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "holder");
                // All three switches are applied together, and only to media item holders.
                if (obj instanceof FilmstripMediaInfoItemViewHolder) {
                    FilmstripMediaInfoItemViewHolder viewHolder = (FilmstripMediaInfoItemViewHolder) obj;
                    viewHolder.setDetailsEnabled(false);
                    viewHolder.setFilmstripRatioEnabled(false);
                    viewHolder.setFlingEnabled(false);
                }
                return Unit.INSTANCE;
            }
            case 9: {
                // Restores the identity transform (alpha 1, scale 1, translation 0) so a reused
                // item view carries no leftover animated state.
                RecyclerView.ViewHolder holder = (BindingHolder) obj;
                Intrinsics.checkNotNullParameter(holder, "holder");
                View itemView = holder.itemView;
                itemView.setAlpha(1.0f);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setTranslationX(0.0f);
                itemView.setTranslationY(0.0f);
                return Unit.INSTANCE;
            }
            case 10:
            case 11:
            case 12:
            case 13:
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "it");
                // Kinds 10 to 13 and the default branch differ only in the parameter name used in
                // the null-check message.
                return Boolean.valueOf(obj instanceof MediaSearchHeaderHolder);
            default:
                Intrinsics.checkNotNullParameter((RecyclerView.ViewHolder) obj, "holder");
                return Boolean.valueOf(obj instanceof MediaSearchHeaderHolder);
        }
    }
}
