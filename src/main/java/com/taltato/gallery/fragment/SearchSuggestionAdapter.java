/*
 * Supplies keyword suggestions to an AutoCompleteTextView by acting as both its list adapter and
 * its filter. performFiltering runs a task through the fragment's main handler and blocks until
 * that task has a result. publishResults drops the results when the text view's current text no
 * longer equals the constraint. Accepted results replace the contents of a single backing list.
 * The one registered observer is then told, so the dropdown rebuilds its rows through getView.
 */
package com.taltato.gallery.fragment;

import android.database.DataSetObserver;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import kotlin.collections.EmptyList;
import app.gallery.filter.KeywordSuggestion;
import app.gallery.filter.TaskResultHandler;
import app.protobuf.ObjectPools;
import app.task.Task;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class SearchSuggestionAdapter extends Filter implements ListAdapter, Filterable {
    public final MediaSearchFragment fragment;
    public final PlainList items;
    /**
     * Constraint of the last results that were accepted; it is left unchanged when stale results
     * are skipped.
     */
    public String lastConstraint;
    /**
     * Only one observer is kept; registering another replaces the previous one.
     */
    public DataSetObserver observer;
    public final AutoCompleteTextView textView;

    public SearchSuggestionAdapter(AutoCompleteTextView autoCompleteTextView, MediaSearchFragment mediaSearchFragment) {
        this.fragment = mediaSearchFragment;
        this.textView = autoCompleteTextView;
        this.items = new PlainList(0, 0);
    }

    @Override // android.widget.ListAdapter
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Filterable
    public final Filter getFilter() {
        return this;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        // Returns the keyword string rather than the suggestion object, so the dropdown item is
        // the text itself.
        return ((KeywordSuggestion) this.items.get(i)).keyword;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // All ids are 0, which matches hasStableIds returning false.
        return 0L;
    }

    @Override // android.widget.Adapter
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Object obj = this.items.get(i);
        app.protobuf.Preconditions.checkExpressionNotNull(obj, "get(...)");
        KeywordSuggestion keywordSuggestion = (KeywordSuggestion) obj;
        // A recycled row is reused; a new row is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(this.fragment.requireContext()).inflate(2131558496, viewGroup, false);
        }
        ((TextView) view.requireViewById(2131362093)).setText(keywordSuggestion.keyword);
        TextView textView = (TextView) view.requireViewById(2131362141);
        int i2 = keywordSuggestion.mediaCount;
        // Counts are rounded down into buckets: 237 becomes 200 (multiple of 50) and shows "200+",
        // 49 becomes 40 and shows "40+", and anything under 10 shows an empty string.
        if (i2 >= 100) {
            Locale locale = Locale.US;
            int i3 = (i2 / 50) * 50;
            // Locale.US keeps the digits ASCII whatever the device locale.
            String str = String.format(locale, "%d+", Arrays.copyOf(new Object[]{Integer.valueOf(i3)}, 1));
            textView.setText(str);
        } else if (i2 >= 10) {
            Locale locale2 = Locale.US;
            int i4 = (i2 / 10) * 10;
            String str2 = String.format(locale2, "%d+", Arrays.copyOf(new Object[]{Integer.valueOf(i4)}, 1));
            textView.setText(str2);
        } else {
            textView.setText("");
        }
        return view;
    }

    @Override // android.widget.Adapter
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override // android.widget.Adapter
    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override // android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        return true;
    }

    @Override // android.widget.Filter
    public final FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        Task task = TaskUtils.highPriorityCall(
            List.class,
            this.fragment.mainHandler,
            new TaskResultHandler(26, this.fragment, charSequence)
        );
        // Filter calls this method off the UI thread, so waiting here blocks only the filter's
        // worker.
        Task.waitForever(task);
        List list = (List) task.getResult();
        // A null task result becomes an empty list, so count is 0 rather than a
        // NullPointerException.
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        filterResults.values = list;
        filterResults.count = list.size();
        return filterResults;
    }

    @Override // android.widget.Filter
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        String string2 = charSequence != null ? charSequence.toString() : null;
        Editable text = this.textView.getText();
        // Skips results for an older query, e.g. a constraint of "ca" when the field now reads
        // "cat".
        if (!app.protobuf.Preconditions.areEqual(string2, text != null ? text.toString() : null)) {
            String str = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(this.fragment.getLogTag()), "publishResults, skip results because constraint has been changed");
            return;
        }
        this.lastConstraint = charSequence != null ? charSequence.toString() : null;
        PlainList plainList = this.items;
        // The list is cleared before filling, so null or non-list values leave the adapter empty.
        plainList.clear();
        Object obj = filterResults != null ? filterResults.values : null;
        // Values are copied only when they are a PlainList; the source list goes to
        // ObjectPools.recycleList only after its items have been copied.
        PlainList plainList2 = obj instanceof PlainList ? (PlainList) obj : null;
        if (plainList2 != null) {
            plainList.addAll(plainList2);
            ObjectPools.recycleList(plainList2);
        }
        DataSetObserver dataSetObserver = this.observer;
        if (dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
        this.observer = dataSetObserver;
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // Clears the observer only when it is the one being removed, so a stale unregister cannot
        // drop a newer observer.
        if (this.observer == dataSetObserver) {
            this.observer = null;
        }
    }
}
