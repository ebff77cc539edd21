/*
 * Header row for the search screen's RecyclerView that inflates its own layout and keeps a count
 * label, a horizontal strip of suggested keywords and an empty-state view in step with its
 * fragment's MediaSearchViewModel. bindElement subscribes to changes of suggestedKeywords when no
 * subscription is held and attaches a fresh MediaSearchAdapter. onElementChanged closes and
 * detaches both, so the next bind subscribes anew. The strip's visibility follows the bound
 * element, the adapter's item count and showResults; the empty view's follows the view model's
 * selection mode.
 */
package com.taltato.gallery.fragment;

import app.gallery.filter.SelectionMode;
import app.media2.SortOrder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import app.gallery.ui.BindingHolder;
import app.collection.ChangeAwareList;
import app.collection.ValidatedList;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

import java.io.Closeable;

public final class MediaSearchHeaderHolder extends BindingHolder {
    public final TextView countText;
    /**
     * Starts at 0, so updateCount(0) on a new holder returns early and leaves the label as
     * inflated.
     */
    public int resultCount;
    /**
     * Held from bindElement until onElementChanged closes it; while non-null, bindElement adds no
     * second subscription.
     */
    public Closeable searchSubscription;
    public final RecyclerView resultsList;
    public final MediaSearchFragment fragment;
    public final View emptyView;
    public SortOrder sortOrder;
    public MenuItem ascendingMenuItem;
    public MenuItem descendingMenuItem;
    public PopupMenu popupMenu;

    public MediaSearchHeaderHolder(MediaSearchFragment fragment, RecyclerView recyclerView) {
        super(inflateView(fragment, recyclerView));
        this.fragment = fragment;
        View findViewById = itemView.requireViewById(2131362141);
        this.countText = (TextView) findViewById;

        // Configure results list.
        View inflatedView = itemView.requireViewById(2131362376);
        RecyclerView rl = (RecyclerView) inflatedView;
        // Negated dimension: start and end padding each shrink by it and top and bottom become 0;
        // e.g. a 16px dimension turns 24px padding into 8px.
        int n2 = -getDimensionPixelSize2(2131166080);
        fragment.requireContext();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        rl.setLayoutManager(new LinearLayoutManager(fragment.requireContext(), 0, false));
        rl.setPaddingRelative(rl.getPaddingStart() + n2, 0, rl.getPaddingEnd() + n2, 0);
        this.resultsList = (RecyclerView) inflatedView;

        this.showHeader = true;
        this.showResults = true;
        this.sortOrder = SortOrder.DESCENDING;

        // Configure empty view.
        View emptyView = this.itemView.requireViewById(2131362348);
        View ev = emptyView;
        ev.setOnClickListener(new MediaFragmentClickListener(5, this));
        this.emptyView = ev;
    }

    public boolean showHeader;
    public boolean showResults;
    public MediaSearchEventHandler pendingItem;
    /**
     * Whether the search screen is out of selection mode, as last applied by the selection sweep
     * over the result lists (SelectionCallback kind 2).
     */
    public boolean selectionModeNone = true;

    /**
     * Applies a change of {@link #selectionModeNone}: the empty-state entry shows only outside
     * selection mode and keeps its space (INVISIBLE) while selecting.
     */
    public final void applySelectionMode() {
        updateEmptyState();
    }

    /**
     * The suggested-keyword results changed (SelectionCallback's list-change kind): the strip
     * shows or hides with them.
     */
    public final void refreshSelectionState() {
        updateResultsVisibility();
    }

    /**
     * Whether the results strip has been loaded; MediaSearchRunnable kind 2 (the keywords timer
     * after the search field took focus) loads it once per header.
     */
    public boolean loaded;

    /**
     * Loads the results strip: when it has no adapter yet it gets one over the suggested keywords
     * of the search view-model, then it shows or hides with them.
     */
    public final void load() {
        MediaSearchViewModel viewModel = (MediaSearchViewModel) fragment.viewModel;
        // An adapter set by bindElement is kept; a new one is made only when the strip has none
        // and keywords exist.
        if (resultsList.getAdapter() == null && viewModel != null && viewModel.suggestedKeywords != null) {
            resultsList.setAdapter(new MediaSearchAdapter(fragment, viewModel.suggestedKeywords, 2));
        }
        updateResultsVisibility();
    }

    private static View inflateView(MediaSearchFragment fragment, RecyclerView recyclerView) {
        View view = LayoutInflater.from(fragment.requireContext()).inflate(2131558499, recyclerView, false);
        return view;
    }

    public final void updateCount(int n) {
        if (resultCount == n) {
            return;
        }
        resultCount = n;
        // 0 gives an empty label, 1 the singular string, and any other n the formatted string
        // filled with n, e.g. 7.
        countText.setText((n != 0) ? ((n != 1) ? getFormattedString(2131886383, Integer.valueOf(n)) : getStringRes(2131886382)) : "");
    }

    public final void updateSortIcons() {
        // Ordinals 1 and 0 give the two menu items opposite icons, swapped between the two cases;
        // any other ordinal throws. Menu items not yet set are skipped.
        int n = sortOrder.ordinal();
        if (n != 0) {
            if (n != 1) {
                throw new app.errors.IllegalStateHandler(0);
            }
            MenuItem menuItem = ascendingMenuItem;
            if (menuItem != null) {
                menuItem.setIcon(2131231112);
            }
            MenuItem menuItem2 = descendingMenuItem;
            if (menuItem2 != null) {
                menuItem2.setIcon(2131231113);
            }
        } else {
            MenuItem menuItem3 = ascendingMenuItem;
            if (menuItem3 != null) {
                menuItem3.setIcon(2131231113);
            }
            MenuItem menuItem4 = descendingMenuItem;
            if (menuItem4 != null) {
                menuItem4.setIcon(2131231112);
            }
        }
    }

    public final void updateEmptyState() {
        MediaSearchViewModel viewModel = (MediaSearchViewModel) fragment.viewModel;
        if (viewModel != null) {
            Object selectionMode = viewModel.getProperty(SelectableMediaListViewModel.selectionModeKey);

            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the empty view keeps its space while
            // selecting; a missing view model leaves it unchanged.
            int n = (selectionMode == SelectionMode.NONE) ? 0 : 4;
            View ev = emptyView;

            if (ev.getVisibility() != n) {
                ev.setVisibility(n);
            }
        }
    }

    public final void updateResultsVisibility() {
        RecyclerView rl = resultsList;
        Adapter adapter = rl.getAdapter();
        // Visible (0) only with a non-null element, an adapter with items and showResults;
        // otherwise GONE (8), which frees its space.
        int n = (element != null && adapter != null && adapter.getItemCount() != 0 && showResults) ? 0 : 8;

        if (rl.getVisibility() != n) {
            rl.setVisibility(n);

            // Fades in only when turning visible while attached to a parent; a detached holder
            // falls through and cancels any fade.
            if (n == 0) {
                // Fade in when attached.
                if (itemView.getParent() != null) {
                    rl.setAlpha(0.0f);
                    rl.animate().alpha(1.0f).setDuration(300L);
                    // Returning here keeps the cancel below from stopping the fade just started.
                    return;
                }
            }
            // Stop any running fade-in.
            rl.animate().cancel();
        }
    }

    @Override
    public void bindElement(Object element) {
        MediaSearchFragment msf = fragment;
        MediaSearchViewModel vm = (MediaSearchViewModel) msf.viewModel;

        // Without a view model the strip gets a null adapter and stays hidden.
        ValidatedList results = null;
        if (vm != null) {
            results = vm.suggestedKeywords;
        }

        if (searchSubscription == null) {
            Closeable subscription = null;
            if (results != null) {
                subscription = results.observe(ChangeAwareList.CHANGED_KEY, new SelectionCallback(3, this));
            }
            searchSubscription = subscription;
        }

        MediaSearchAdapter adapter = null;
        if (results != null) {
            adapter = new MediaSearchAdapter(fragment, results, 2);
        }

        resultsList.setAdapter(adapter);
        updateResultsVisibility();
        updateEmptyState();
    }

    @Override
    public void onElementChanged(Object element, Object element2) {
        try {
            RecyclerView source = resultsList;
            Adapter ad = source.getAdapter();

            // The adapter is closed when it implements Closeable, then detached so the strip holds
            // no adapter between binds.
            if (ad != null && ad instanceof Closeable) {
                ((Closeable) ad).close();
            }
            source.setAdapter(null);

            Closeable closeable = searchSubscription;
            if (closeable != null) {
                closeable.close();
            }
            // Cleared so the next bindElement subscribes again.
            searchSubscription = null;
        } catch (Throwable thrown) {
            // Any failure from close, a checked IOException included, propagates unchecked through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
