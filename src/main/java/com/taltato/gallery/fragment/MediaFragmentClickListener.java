/*
 * Click listener shared by several screens, dispatching on kind to the target given at
 * construction. Kinds 0, 1, 2, 6 and any unmatched value hand the click to the target fragment's
 * back handling. Kinds 3 and 4 forward the click to the holder's own click callback when one is
 * set. Kind 5 shows an overflow menu on a search header holder, building it on first use. The
 * target's runtime type must match the kind, because each branch casts it without checking.
 */
package com.taltato.gallery.fragment;

import androidx.appcompat.widget.PopupMenu;

import android.content.Context;
import android.view.View;

import app.gallery.ui.ClickableViewHolder;
import app.gallery.ui.TouchableViewHolder;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import android.view.Menu;
import androidx.appcompat.view.menu.MenuPopupHelper;
import navigation.BackPressEvent;
import kotlin.jvm.functions.Function1;

public final class MediaFragmentClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; the cast in each branch shows the target type that value
     * expects.
     */
    public final int kind;
    /**
     * Fragment or view holder the click is routed to; its type depends on kind.
     */
    public final Object target;

    public MediaFragmentClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    Fragment.handleBackClick((CommonFilmstripFragment) target);
                    return;
                }
            case 1:
                {
                    ((FaceGroupMediaSetGridFragment) target).backToPreviousPage(BackPressEvent.BACK_PRESSED);
                    return;
                }
            case 2:
                {
                    ((MediaSearchFragment) target).onBackButtonClick();
                    return;
                }
            case 3:
                {
                    KeywordViewHolder holder = (KeywordViewHolder) target;
                    SwitchedFunction callback = holder.clickHandler;
                    // A holder without a handler ignores the click.
                    if (callback != null) {
                        callback.invoke(holder);
                    }
                    return;
                }
            case 4:
                {
                    // The holder is read through its ClickableViewHolder type; a null
                    // clickListener makes the click a no-op.
                    ClickableViewHolder holder = (TouchableViewHolder) target;
                    Function1 clickListener = holder.clickListener;
                    if (clickListener != null) {
                        clickListener.invoke(holder);
                    }
                    return;
                }
            case 5:
                {
                    MediaSearchHeaderHolder item = (MediaSearchHeaderHolder) target;
                    PopupMenu popupMenu = item.popupMenu;
                    // The built menu is stored on the holder, so later clicks skip construction
                    // and just call show.
                    if (popupMenu == null) {
                        // Build the overflow menu lazily on first click, with icons forced visible.
                        Context context;
                        // The menu is anchored to the clicked view, while the holder's item view
                        // supplies the context used for inflation.
                        popupMenu = new PopupMenu(context = item.itemView.getContext(), view);
                        SupportMenuInflater inflater = new SupportMenuInflater(context);
                        Menu menu = popupMenu.getMenu();
                        inflater.inflate(2131689482, menu);
                        popupMenu.setForceShowIcon(true);
                        // Menu item selections go to a PopupMenuItemClickListener of kind 4 that
                        // holds this header.
                        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(4, item));
                        // Items are looked up after inflation so updateSortIcons can set their
                        // state before the first show.
                        item.ascendingMenuItem = menu.findItem(2131361876);
                        item.descendingMenuItem = menu.findItem(2131361960);
                        item.updateSortIcons();
                        item.popupMenu = popupMenu;
                    }
                    popupMenu.show();
                    return;
                }
            case 6:
                {
                    ((MediaSetSelectionFragment) target).backToPreviousPage(BackPressEvent.BACK_PRESSED);
                    return;
                }
            // Any kind not matched above lands here and expects a SceneGroupMediaSetGridFragment.
            default:
                {
                    ((SceneGroupMediaSetGridFragment) target).backToPreviousPage(BackPressEvent.BACK_PRESSED);
                    return;
                }
        }
    }
}
