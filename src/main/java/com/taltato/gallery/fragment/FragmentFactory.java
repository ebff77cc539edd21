/*
 * A Function0 whose kind decides what it returns from the stored value. Kind 0 builds a
 * confirmation dialog for a list of media keys, and kind 1 builds a name dialog prefilled from a
 * MediaSetKey. Any other kind returns the value cast to ViewGroup.
 */
package com.taltato.gallery.fragment;

import android.view.ViewGroup;

import com.taltato.gallery.media.MediaSetType;
import kotlin.jvm.functions.Function0;
import app.media2.MediaSetKey;
import app.naming.NameGenerator;

import java.util.ArrayList;

public final class FragmentFactory implements Function0 {

  public final int kind;

  public final Object value;

  @Override
  public final Object invoke() {
    switch(this.kind) {
      case 0: {
        ArrayList mediaKeys = (ArrayList)this.value;
        return new MediaSelectionOperationConfirmationDialogFragment(mediaKeys);
      }
      case 1:  {
        MediaSetKey key = (MediaSetKey)this.value;
        MediaSetType type = key.type;
        MediaSetNameDialogFragment dialog = new MediaSetNameDialogFragment(type);
        dialog.mediaSet = key;
        String name = key.id;
        // Type ordinal 1 keeps the raw id, ordinal 0 passes it through NameGenerator, and every
        // other type starts with an empty name.
        switch(type.ordinal()) {
          case 1:
            break;
          case 0:
            name = NameGenerator.generate(name, true);
            break;
          default:
            name = "";
            break;
        }

        int maxLength = dialog.maxLength;
        // The prefill is cut to the dialog's maxLength, so a 40-character name with a limit of 30
        // keeps its first 30 characters.
        if (name.length() > maxLength) {
          name = name.substring(0, maxLength);
        }

        dialog.setText(name);
        return dialog;
      }
      default:
        return (ViewGroup)this.value;
    }
  }

  public FragmentFactory(int kind, Object value) {
    this.kind = kind;
    this.value = value;
  }
}
