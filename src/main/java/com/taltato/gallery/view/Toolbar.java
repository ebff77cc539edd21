/*
 * A MaterialToolbar with its content insets zeroed and its title margins set from three
 * attributes. Those attributes come from the view's own attributes or, when missing, from an
 * explicit style attribute. Two all-caps flags are also read. On measure, the parent's private
 * title and subtitle views are fetched by reflection and adjusted once, and any failure there is
 * swallowed. The height is forced to a fixed dimension when the measure is unspecified and the
 * height is wrap_content.
 */
package com.taltato.gallery.view;

import app.protobuf.FontSelector;

import res.StyleableHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import java.lang.reflect.Field;

import app.protobuf.Preconditions;

public final class Toolbar extends MaterialToolbar {

    /**
     * Read by index: value 0 becomes the start margin, value 1 the top margin and value 2 the
     * bottom margin.
     */
    public final static int[] TOOLBAR_ATTRS = new int[] {2130969761, 2130969762, 2130969759};

    /**
     * Shared by all instances and made accessible once, so later lookups reuse them.
     */
    public static Field titleField;
    public static Field subtitleField;

    /**
     * Read from StyleableHolder.toolbar index 30 (this field) and index 31 (titleAllCaps). They
     * decide whether onMeasure applies FontSelector.applyLocaleFont.
     */
    public final boolean subtitleAllCaps;
    public final boolean titleAllCaps;

    /**
     * Stays null until a lookup returns a view, so onMeasure retries it on every pass.
     */
    public TextView titleView;
    public View subtitleView;

    @SuppressLint("ResourceType")
    public Toolbar(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");

        setContentInsetsRelative(0, 0);

        setContentInsetsAbsolute(0, 0);

        int titleMarginAttr;
        int titleTextAppearanceAttr;
        int subtitleTextAppearanceAttr;
        try (TypedArray styleAttrs = context.obtainStyledAttributes(attrs, TOOLBAR_ATTRS, 0, 2131952484)) {
            // Integer.MIN_VALUE marks a value as not given, which keeps it apart from a real 0 for
            // the style fallback below.
            titleMarginAttr = styleAttrs.getDimensionPixelSize(0, Integer.MIN_VALUE);
            titleTextAppearanceAttr = styleAttrs.getDimensionPixelSize(1, Integer.MIN_VALUE);
            subtitleTextAppearanceAttr = styleAttrs.getDimensionPixelSize(2, Integer.MIN_VALUE);
        }

        // Fall back to the values of an explicitly given style attribute.
        for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
            // Only the first attribute named style is used. It fills in just the values that are
            // still missing, then the loop stops.
            if (Preconditions.areEqual(attrs.getAttributeName(i), "style")) {
                try (TypedArray attrStyle = context.obtainStyledAttributes(attrs.getAttributeResourceValue(i, 0), TOOLBAR_ATTRS)) {
                    if (titleMarginAttr == Integer.MIN_VALUE) {
                        titleMarginAttr = attrStyle.getDimensionPixelSize(0, titleMarginAttr);
                    }
                    if (titleTextAppearanceAttr == Integer.MIN_VALUE) {
                        titleTextAppearanceAttr = attrStyle.getDimensionPixelSize(1, titleTextAppearanceAttr);
                    }
                    if (subtitleTextAppearanceAttr == Integer.MIN_VALUE) {
                        subtitleTextAppearanceAttr = attrStyle.getDimensionPixelSize(2, subtitleTextAppearanceAttr);
                    }
                }
                break;
            }
        }

        // Values still missing after both sources default to 0.
        if (titleTextAppearanceAttr == Integer.MIN_VALUE) {
            titleTextAppearanceAttr = 0;
        }
        if (subtitleTextAppearanceAttr == Integer.MIN_VALUE) {
            subtitleTextAppearanceAttr = 0;
        }
        if (titleMarginAttr == Integer.MIN_VALUE) {
            titleMarginAttr = 0;
        }

        setTitleMarginStart(titleMarginAttr);
        setTitleMarginTop(titleTextAppearanceAttr);
        setTitleMarginEnd(0);
        setTitleMarginBottom(subtitleTextAppearanceAttr);
        // Requests a new layout after the margins are changed.
        requestLayout();

        try (TypedArray toolbarAttrs = context.obtainStyledAttributes(attrs, StyleableHolder.toolbar, 2130969772, 0)) {
            subtitleAllCaps = toolbarAttrs.getBoolean(30, false);
            titleAllCaps = toolbarAttrs.getBoolean(31, false);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The reflective lookup runs until it yields a view. Any Throwable in it is swallowed,
        // leaving the title unadjusted until the next measure.
        if (titleView == null) {
            // The title view is only reachable through the parent class's private field.
            try {
                if (titleField == null) {
                    // If the field does not exist, the exception is caught below and titleField
                    // stays null, so the lookup is tried again later.
                    Field field = androidx.appcompat.widget.Toolbar.class.getDeclaredField("mTitleTextView");
                    titleField = field;

                    Preconditions.checkNotNull(field);
                    field.setAccessible(true);
                }

                Field field = titleField;
                Preconditions.checkNotNull(field);
                TextView textView = (TextView) field.get(this);
                if (textView != null) {
                    int horizontalMargin = getResources().getDimensionPixelSize(2131166460);
                    // Adds the margin dimension to the end padding and uses the same value as the
                    // shadow's x offset, with shadow colour 0, which is transparent.
                    textView.setPaddingRelative(textView.getPaddingStart(), textView.getPaddingTop(), textView.getPaddingEnd() + horizontalMargin, textView.getPaddingBottom());
                    textView.setShadowLayer(1.0f, horizontalMargin, 0f, 0);

                    if (titleAllCaps) {
                        FontSelector.applyLocaleFont(textView);
                    }
                }
                // Stores null when the field held no view, which leads to a retry on the next
                // measure.
                titleView = textView;
            } catch (Throwable ex) {
                // ignore
            }
        }

        CharSequence subtitle = getSubtitle();
        // The subtitle view is looked up only once a non-empty subtitle is set and no view is
        // stored yet.
        if (subtitle != null && subtitle.length() > 0 && subtitleView == null) {
            try {
                if (subtitleField == null) {
                    Field field = androidx.appcompat.widget.Toolbar.class.getDeclaredField("mSubtitleTextView");
                    subtitleField = field;

                    Preconditions.checkNotNull(field);
                    field.setAccessible(true);
                }

                Field field = subtitleField;
                Preconditions.checkNotNull(field);
                View view = (View) field.get(this);
                if (view != null) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // Layout params without margins are skipped, so only the font is applied.
                    if (!(params instanceof ViewGroup.MarginLayoutParams)) {
                        params = null;
                    }

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    if (marginParams != null) {
                        // The margin is set before super.onMeasure runs below.
                        marginParams.topMargin = getResources().getDimensionPixelSize(2131166465);
                    }

                    if (subtitleAllCaps && (view instanceof TextView)) {
                        TextView textView = (TextView) view;
                        FontSelector.applyLocaleFont(textView);
                    }
                }
                subtitleView = view;
            } catch (Throwable ex) {
                // ignore
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Mode 0 is MeasureSpec.UNSPECIFIED. In that case a wrap_content height is replaced with a
        // fixed height from a dimension resource, while the measured width is kept.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == 0 && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(getMeasuredWidth(), getResources().getDimensionPixelSize(2131166455));
        }
    }
}
