/*
 * Adds a YEAR keyword suggestion for text when the visited index equals the stored index and the
 * matcher accepts text against the query. It returns false once it has added the suggestion and
 * true otherwise.
 */
package app.gallery.filter;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.HashMap;

public final class YearMatchFilter implements kotlin.jvm.functions.Function2 {
    public final int index;
    public final kotlin.jvm.functions.Function2 matcher;
    public final CharSequence query;
    public final HashMap results;
    public final String text;

    public YearMatchFilter(int i, kotlin.jvm.functions.Function2 function2, String str, CharSequence charSequence, HashMap map) {
        this.index = i;
        this.matcher = function2;
        this.text = str;
        this.query = charSequence;
        this.results = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int iIntValue = ((Integer) obj).intValue();
        int iIntValue2 = ((Integer) obj2).intValue();
        boolean z = true;
        // The matcher is only consulted for the stored index. With index 3, calls (1, n) and (2,
        // n) return true at once, while for (3, 12) a match adds a suggestion with count 12 and
        // returns false.
        if (iIntValue == this.index && ((Boolean) this.matcher.invoke(this.text, this.query)).booleanValue()) {
            KeywordSuggestion keywordSuggestion = new KeywordSuggestion(ViewModelObserver.YEAR, this.text, iIntValue2);
            MediaSearchViewModel.putKeywordSuggestion(this.results, keywordSuggestion);
            z = false;
        }
        return Boolean.valueOf(z);
    }
}
