package app.gallery.ui;

import android.widget.ImageView;

import r4.EnumEntries;
import z4.Preconditions;

/**
 * Holds the ImageView.ScaleType constants in their declared order, so an index into this table
 * matches the ordinal of a scale type.
 */
public abstract class ScaleTypeTable {
  public static final EnumEntries scaleTypeValues =
      Preconditions.enumEntries(ImageView.ScaleType.values());
}
