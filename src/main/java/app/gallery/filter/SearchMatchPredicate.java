/*
 * Compares a candidate word with search text in one of two ways: by case-insensitive containment
 * (kind 0) or by shared prefix (kind 1). For any other kind it refreshes the media grid instead,
 * running the duration binder over each holder of the list's adapter.
 */
package app.gallery.filter;


import app.gallery.ui.HolderListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.fragment.MediaDurationBinder;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import kotlin.text.StringsKt;

import app.event.AppPrefs;

import androidx.recyclerview.widget.RecyclerView.Adapter;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class SearchMatchPredicate implements Function2 {
   // 0 and 1 are search matchers, anything else refreshes the media grid holders.
   public final int kind;

   public SearchMatchPredicate(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch (this.kind) {
         case 0: {
            String candidate = (String) first;
            CharSequence text = (CharSequence) second;
            AppPrefs keywordsKey = MediaSearchViewModel.keywordsBaseChangedKey;
            Preconditions.checkNotNullParameter(candidate, "candidate");
            Preconditions.checkNotNullParameter(text, "text");
            boolean matched = false;
            // Containment is checked in both directions ignoring case, so candidate "beach"
            // matches text "Beach sunset" through the second check.
            if (StringsKt.contains(candidate, text, true)) {
               return true;
            } else {
               if (StringsKt.contains(text, candidate, true)) {
                  matched = true;
               }

               return matched;
            }
         }
         case 1: {
            String candidate = (String) first;
            CharSequence text = (CharSequence) second;
            AppPrefs keywordsKey = MediaSearchViewModel.keywordsBaseChangedKey;
            Preconditions.checkNotNullParameter(candidate, "candidate");
            Preconditions.checkNotNullParameter(text, "text");
            CharSequence prefix = StringsKt.commonPrefixWith(candidate, text, false);
            int length = prefix.length();
            // Without a case-sensitive common prefix there is no match, so even a first letter
            // that differs only in case returns false.
            if (length == 0) {
               return false;
            }

            int textLength = text.length();
            // Text fully covered by the case-sensitive prefix always matches, as with candidate
            // "sunset" and text "suns".
            if (length == textLength) {
               return true;
            } else {
               prefix = StringsKt.commonPrefixWith(candidate, text, true);
               int ignoreCaseLength = prefix.length();
               // Allows one extra character when case sensitivity makes no difference.
               if (ignoreCaseLength == length) {
                  // Candidate "sun" and text "sum" share 2 characters either way, and 3 >= 3 and 5
                  // >= 3 give true, while candidate "sunset" fails on 5 >= 6.
                  if (ignoreCaseLength + 1 >= text.length() && (ignoreCaseLength << 1) + 1 >= candidate.length()) {
                     return true;
                  }
               } else if (ignoreCaseLength >= text.length() && ignoreCaseLength << 1 >= candidate.length()) {
                  return true;
               }

               return false;
            }
         }
         default: {
            ViewMode2 unused = (ViewMode2) first;
            RecyclerView mediaListView = (RecyclerView) second;
            AppPrefs mediaListKey = MediaGridFragment.mediaListKey;
            Preconditions.checkNotNullParameter(unused, "<unused var>");
            Preconditions.checkNotNullParameter(mediaListView, "mediaListView");
            Adapter adapter = mediaListView.getAdapter();
            HolderListAdapter holderAdapter;
            if (adapter instanceof HolderListAdapter) {
               holderAdapter = (HolderListAdapter) adapter;
            } else {
               holderAdapter = null;
            }

            // Adapters of any other type are left untouched; the first argument is never used.
            if (holderAdapter != null) {
               holderAdapter.forEachHolder(MediaDurationBinder.INSTANCE);
            }

            return Unit.INSTANCE;
         }
      }
   }
}
