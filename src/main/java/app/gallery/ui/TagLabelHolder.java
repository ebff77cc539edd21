/*
 * Binds a section header row with three parts: a date title formatted by the grid fragment, the
 * section's tags joined into one line, and an optional check icon. The checked field drives both
 * the icon and the tag line's visibility, so setChecked rebinds the current element's tags after
 * updating the icon. Tags are joined through one reused StringBuilder, which must be empty at the
 * start of every bind.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;

import app.gallery.filter.MediaSectionHeader;
import kotlin.text.StringsKt;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.MediaGridFragment;

import java.util.ArrayList;
import java.util.Iterator;

import app.gallery.filter.ViewMode2;

public final class TagLabelHolder extends TouchableViewHolder {
    public final MediaGridFragment fragment;
    public final ViewMode2 viewMode;
    public boolean pending;
    public boolean showTags;
    /**
     * Null means check mode is off: the icon is hidden and the tags are shown. True or false shows
     * the matching icon and hides the tag line.
     */
    public Boolean checked;
    /**
     * Icons are loaded lazily and cached per holder: index 1 holds the checked icon and index 0
     * the unchecked one, so each drawable is fetched at most once.
     */
    public final Drawable[] checkDrawables = new Drawable[2];
    public final ImageView checkIcon;
    public final StringBuilder tagBuilder;
    public final TextView tagsView;
    public final TextView dateView;

    public TagLabelHolder(MediaGridFragment gridFragment, ViewGroup viewGroup, ViewMode2 viewMode) {
        super(LayoutInflater.from(gridFragment.requireContext()).inflate(2131558493, viewGroup, false));
        this.fragment = gridFragment;
        this.viewMode = viewMode;
        this.checkIcon = (ImageView) this.itemView.requireViewById(R.id.check_icon);
        this.tagBuilder = new StringBuilder();
        this.tagsView = (TextView) this.itemView.requireViewById(R.id.label);
        this.dateView = (TextView) this.itemView.requireViewById(R.id.badge);
        this.showTags = true;
        this.tagsView.getTextColors();
    }

    public final void setContentAlpha(float alpha) {
        this.dateView.setAlpha(alpha);
        this.tagsView.setAlpha(alpha);
        this.checkIcon.setAlpha(alpha);
    }

    public final void setChecked(Boolean bool) {
        // Returning early on an equal value skips reloading the icon and rejoining the tags.
        if (Preconditions.equal(this.checked, bool)) {
            return;
        }
        this.checked = bool;
        updateCheckIcon();
        MediaSectionHeader mediaSectionHeader = (MediaSectionHeader) this.element;
        if (mediaSectionHeader != null) {
            // The tags are rebound because their visibility depends on checked.
            bindTags(mediaSectionHeader);
        }
    }

    public final void updateCheckIcon() {
        Drawable drawable;
        Boolean bool = this.checked;
        if (bool == null) {
            this.checkIcon.setImageDrawable(null);
            // INVISIBLE rather than GONE, so the icon view still takes its space in the layout.
            this.checkIcon.setVisibility(4);
            return;
        }
        Drawable[] drawableArr = this.checkDrawables;
        if (bool.booleanValue()) {
            drawable = drawableArr[1];
            if (drawable == null) {
                drawable = getDrawable(2131230864);
                drawableArr[1] = drawable;
            }
        } else {
            drawable = drawableArr[0];
            if (drawable == null) {
                drawable = getDrawable(2131230863);
                drawableArr[0] = drawable;
            }
        }
        this.checkIcon.setImageDrawable(drawable);
        this.checkIcon.setSelected(bool);
        this.checkIcon.setVisibility(0);
    }

    public final void bindTags(MediaSectionHeader mediaSectionHeader) {
        // INVISIBLE, not GONE, so the view keeps its space when a section has no tags or tags are
        // turned off.
        if (mediaSectionHeader.items.isEmpty() || !this.showTags) {
            this.tagsView.setText(null);
            this.tagsView.setVisibility(4);
            return;
        }
        int layoutDirection = this.fragment.requireContext().getResources().getConfiguration().getLayoutDirection();
        ArrayList arrayList = mediaSectionHeader.items;
        StringBuilder sb = this.tagBuilder;
        // 0 is the left-to-right layout direction. For tags a, b, c the result here is "a  ❘  b  ❘
        // c", while the right-to-left branch gives "c  ❘  b  ❘  a".
        if (layoutDirection == 0) {
            this.tagsView.setEllipsize(TextUtils.TruncateAt.END);
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String s = (String) it.next();
                // A separator is added only once the builder holds text, so an empty first tag
                // adds none: "" followed by "b" gives just "b".
                if (sb.length() > 0) {
                    sb.append("  ❘  ");
                }
                sb.append(s);
            }
        } else {
            // right-to-left: tags are joined in reverse order
            this.tagsView.setEllipsize(TextUtils.TruncateAt.START);
            int size = arrayList.size() - 1;
            // The loop counts down from the last index to 0 inclusive. The guard skips it for an
            // empty list, a case that has already returned above.
            if (-1 < size) {
                int i = size;
                while (true) {
                    if (sb.length() > 0) {
                        sb.append("  ❘  ");
                    }
                    sb.append((String) arrayList.get(i));
                    if (i == 0) {
                        break;
                    }
                    i--;
                }
            }
        }
        this.tagsView.setText(sb.toString());
        // GONE whenever checked is non-null, and VISIBLE otherwise.
        this.tagsView.setVisibility(this.checked != null ? 8 : 0);
        // The builder is a field that is reused on every bind. It is cleared after its text has
        // been copied out.
        StringsKt.clear(sb);
    }

    @Override // app.gallery.ui.ElementHolder
    public final void bindElement(Object item) {
        MediaSectionHeader mediaSectionHeader = (MediaSectionHeader) item;
        Preconditions.checkParameter(mediaSectionHeader, "element");
        // The date is read from the holder's element field, not from the argument, and is null
        // while that field is unset.
        this.dateView.setText(this.element != null ? this.fragment.formatSectionTitle(this.viewMode, ((MediaSectionHeader) this.element).timestamp) : null);
        bindTags(mediaSectionHeader);
        // Tags are bound before the icon. Both only read checked, so the order does not change the
        // result.
        updateCheckIcon();
    }
}
