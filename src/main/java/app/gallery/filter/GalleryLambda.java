/*
 * Bundles four unrelated two-argument callbacks into one Function2. The branch is chosen by kind,
 * and each branch reads the three captured objects (first, second, third), whose types depend on
 * kind. Kind 0 builds year keyword suggestions for a search model, kind 1 rebinds grid holders to
 * a selection mode, and kind 2 forwards list changes to a media grid fragment. Any other kind
 * updates a media set grid's empty-album hint and its handling of new items at the top. The
 * constructor only stores the captures, so each creator must pass objects matching the casts of
 * its kind, or invoke throws ClassCastException.
 */
package app.gallery.filter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ChangeAwareList;
import app.collection.ItemChange;
import app.collection.ListChange;
import app.collection.MediaList;
import app.gallery.ui.HolderListAdapter;
import app.property.PropertyKey;

import com.taltato.gallery.fragment.DelayedRemoveTask;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.fragment.MediaGridSelectionBinder;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;

import java.util.HashMap;

public final class GalleryLambda implements kotlin.jvm.functions.Function2 {
    /**
     * Selects the branch in invoke: 0, 1 and 2 have their own cases, and every other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * Holds the search view model for kind 0, the selection mode for kind 1, the grid fragment for
     * kind 2, or the media set grid view model for the default branch.
     */
    public final Object first;
    /**
     * Holds the filter text for kind 0, the grid view model for kind 1, the view mode for kind 2,
     * or the observed list for the default branch.
     */
    public final Object second;
    /**
     * Holds the suggestion map for kind 0, the grid fragment for kind 1, the media list for kind
     * 2, or the media set grid fragment for the default branch.
     */
    public final Object third;

    public GalleryLambda(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unit is returned by kind 1, kind 2 and the default branch; kind 0 returns Boolean.TRUE
        // instead.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj3 = this.third;
        Object obj4 = this.second;
        Object obj5 = this.first;
        switch (this.kind) {
            case 0:
                // Kind 0 receives an index into sectionTitles and a count, and the count becomes
                // the suggestion's third constructor argument.
                int iIntValue = ((Integer) obj).intValue();
                int iIntValue2 = ((Integer) obj2).intValue();
                MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) obj5;
                String str = (String) mediaSearchViewModel.sectionTitles.get(iIntValue);
                // Titles are filled lazily: a missing entry becomes the decimal form of the index
                // (index 2021 yields "2021") and is stored back, so later calls reuse it.
                if (str == null) {
                    str = String.valueOf(iIntValue);
                    mediaSearchViewModel.sectionTitles.set(iIntValue, str);
                }
                CharSequence filterText = (CharSequence) obj4;
                // Matching is by prefix or suffix, case-sensitive since ignoreCase is false. The
                // query "20" matches "2021", and so does "21", but "02" does not.
                if (kotlin.text.StringsKt.startsWith(str, filterText, false) || kotlin.text.StringsKt.endsWith(str, filterText, false)) {
                    KeywordSuggestion keywordSuggestion = new KeywordSuggestion(ViewModelObserver.YEAR, str, iIntValue2);
                    MediaSearchViewModel.putKeywordSuggestion((HashMap) obj3, keywordSuggestion);
                }
                // TRUE is returned whether or not a suggestion was added.
                return Boolean.TRUE;
            case 1:
                ViewMode2 viewMode = (ViewMode2) obj;
                RecyclerView recyclerView = (RecyclerView) obj2;
                app.protobuf.Preconditions.g(viewMode, "<unused var>");
                app.protobuf.Preconditions.g(recyclerView, "mediaListView");
                // Only a HolderListAdapter can walk its holders; with any other adapter, or with
                // none, nothing is rebound and the call still returns Unit.
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = recyclerView.getAdapter();
                HolderListAdapter holderListAdapter = adapter instanceof HolderListAdapter ? (HolderListAdapter) adapter : null;
                if (holderListAdapter != null) {
                    MediaGridViewModel mediaGridViewModel = (MediaGridViewModel) obj4;
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) obj3;
                    // Every holder is visited with one binder carrying the selection mode, the
                    // grid view model and the fragment.
                    holderListAdapter.forEachHolder(new MediaGridSelectionBinder((SelectionMode) obj5, mediaGridViewModel, mediaGridFragment));
                }
                return unit;
            case 2:
                ChangeAwareList changeAwareList = (ChangeAwareList) obj;
                ListChange listChange = (ListChange) obj2;
                app.protobuf.Preconditions.g(changeAwareList, "<unused var>");
                app.protobuf.Preconditions.g(listChange, "e");
                // The view mode and media list come from the captures made at creation, not from
                // the list passed in as the first argument.
                ViewMode2 viewMode2 = (ViewMode2) obj4;
                MediaList mediaList = (MediaList) obj3;
                ((MediaGridFragment) obj5).onMediaListChanged(viewMode2, mediaList, listChange);
                return unit;
            default:
                ChangeAwareList changeAwareList2 = (ChangeAwareList) obj;
                ListChange listChange2 = (ListChange) obj2;
                app.protobuf.Preconditions.g(changeAwareList2, "<unused var>");
                app.protobuf.Preconditions.g(listChange2, "e");
                // The empty-album hint is only changed once media loading has finished, so an
                // empty list seen during loading leaves it as it was.
                PropertyKey propertyKey = MediaViewModel.IS_MEDIA_LOADED;
                boolean zBooleanValue = ((Boolean) ((MediaSetGridViewModel) obj5).getProperty(propertyKey)).booleanValue();
                ChangeAwareList changeAwareList3 = (ChangeAwareList) obj4;
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) obj3;
                if (zBooleanValue) {
                    if (changeAwareList3.isEmpty()) {
                        app.util.StringFormatter.log(mediaSetGridFragment, 5, "onBindToViewModel, show no album hint");
                        View view = mediaSetGridFragment.noAlbumHintView;
                        if (view != null) {
                            // 0 is View.VISIBLE; the 8 in the else branch is View.GONE.
                            view.setVisibility(0);
                        }
                    } else {
                        View view2 = mediaSetGridFragment.noAlbumHintView;
                        if (view2 != null) {
                            view2.setVisibility(8);
                        }
                    }
                }
                // wasUserScrolled is reset when the list empties, so the insertion handling below
                // applies again to the next items added.
                if (mediaSetGridFragment.wasUserScrolled) {
                    if (changeAwareList3.isEmpty()) {
                        mediaSetGridFragment.wasUserScrolled = false;
                    }
                } else if (!changeAwareList3.isEmpty()) {
                    // A DelayedRemoveTask is posted only for an insertion at index 0 into a
                    // non-empty list while the user has not scrolled. Posting to mainHandler makes
                    // it run after this callback returns.
                    if (listChange2.type == ItemChange.ADDED && listChange2.newIndex == 0) {
                        mediaSetGridFragment.mainHandler.post(new DelayedRemoveTask(0, mediaSetGridFragment, changeAwareList3));
                    }
                }
                return unit;
        }
    }
}
