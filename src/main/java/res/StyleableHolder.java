package res;

import com.taltato.gallery.R;

/**
 * Attribute arrays of the app's own views, read with obtainStyledAttributes.
 */
public final class StyleableHolder {
    /** OutlineTextView: 0 stroke colour, 1 stroke width. */
    public static final int[] outlineTextView = {R.attr.strokeColor, R.attr.strokeWidth};

    /**
     * Toolbar: appcompat's Toolbar attributes (indices as in R.styleable.Toolbar), then 30 the
     * subtitle's and 31 the title's all-caps flag, both taken from the toolbar style's textAllCaps.
     */
    public static final int[] toolbar = withAllCaps(R.styleable.Toolbar);

    private static int[] withAllCaps(int[] attrs) {
        // The two slots go after appcompat's attributes, so the indices of R.styleable.Toolbar
        // stay valid here.
        int[] result = new int[attrs.length + 2];
        System.arraycopy(attrs, 0, result, 0, attrs.length);
        // Both slots hold textAllCaps, so indices 30 and 31 always read the same value.
        result[attrs.length] = R.attr.textAllCaps;
        result[attrs.length + 1] = R.attr.textAllCaps;
        return result;
    }
}
