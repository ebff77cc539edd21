/*
 * Holds every ImageView.ScaleType constant as an enum-entries list, built once when the class
 * loads.
 */
package app.gallery.ui;

import android.widget.ImageView;

import kotlin.enums.EnumEntries;
import app.protobuf.Preconditions;

public abstract class ScaleTypeTable {
  public static final EnumEntries<ImageView.ScaleType> scaleTypeValues =
      Preconditions.enumEntries(ImageView.ScaleType.values());
}
