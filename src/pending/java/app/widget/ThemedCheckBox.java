/*
 * A check box whose button tint can come from theme colors. setUseMaterialThemeColors installs a
 * four-state tint list or clears it, and attaching the view to a window installs it again when the
 * flag is set and no tint is present.
 */
package app.widget;

import app.compat.CompatCheckBox;
import app.util.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

public final class ThemedCheckBox extends CompatCheckBox {
   public boolean useThemeColors;
   public ColorStateList themedTint;
   /**
    * Four state sets, in the same order as the tint colors; a negative id means the state must be
    * absent, which is how ColorStateList reads it.
    */
   public static final int[][] STATE_COLORS = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};

   public ThemedCheckBox(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private ColorStateList getMaterialThemeColorsTintList() {
      // The tint list is built once and cached, so theme colors read here are not read again
      // later.
      if (this.themedTint == null) {
         int var1 = ThemeColors.getViewColor(this, 2130968813);
         int var2 = ThemeColors.getViewColor(this, 2130968832);
         int var3 = ThemeColors.getViewColor(this, 2130968855);
         this.themedTint = new ColorStateList(STATE_COLORS, new int[]{ThemeColors.applyAlpha(var3, 1.0F, var1), ThemeColors.applyAlpha(var3, 0.54F, var2), ThemeColors.applyAlpha(var3, 0.38F, var2), ThemeColors.applyAlpha(var3, 0.38F, var2)});
      }

      return this.themedTint;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.useThemeColors && this.getButtonTintList() == null) {
         this.setUseMaterialThemeColors(true);
      }
   }

   public void setUseMaterialThemeColors(boolean useThemeColors) {
      this.useThemeColors = useThemeColors;
      if (useThemeColors) {
         this.setButtonTintList(this.getMaterialThemeColorsTintList());
      } else {
         this.setButtonTintList((ColorStateList)null);
      }

   }
}
