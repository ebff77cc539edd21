/*
 * Wraps the search view model's result list with the sort direction and key of its last result.
 * copy builds a new wrapper from the view model's state at call time rather than duplicating this
 * one.
 */
package app.gallery.filter;

import app.media2.ReadOnlyList;
import app.media2.WrappedMediaList;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

public final class SearchMediaSetCopy extends WrappedMediaList {
    public final MediaSearchViewModel viewModel;

    public SearchMediaSetCopy(MediaSearchViewModel viewModel) {
        super(viewModel.resultMediaList, viewModel.lastResultSortOrder.sortDirection, viewModel.lastResultSortOrder.sortKey);
        this.viewModel = viewModel;
    }

    @Override
    public final ReadOnlyList copy() {
        return new SearchMediaSetCopy(this.viewModel);
    }
}
