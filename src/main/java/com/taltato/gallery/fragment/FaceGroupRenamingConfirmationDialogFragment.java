/*
 * A text-input dialog for renaming a face group, limited to 30 characters, that keeps the target
 * group in faceGroupId across saved instance state. Input passes through the base clipText and
 * then loses its leading whitespace. When asked, the hint shows a length-limit message once the
 * trimmed text reaches the limit.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

import app.protobuf.Preconditions;

public final class FaceGroupRenamingConfirmationDialogFragment extends TextInputDialogFragment {

  public int faceGroupId;

  @Override
  public final CharSequence clipText(CharSequence text, boolean updateHint) {
    CharSequence clipped = super.clipText(text, updateHint);
    CharSequence result;
    if (clipped != null) {
      int length = clipped.length();
      int index = 0;
      // Drop leading whitespace.
      while(true) {
        // Input made only of whitespace becomes an empty string, while null input stays null; for
        // example "  Ann" becomes "Ann".
        if (index >= length) {
          result = "";
          break;
        }

        if (!Preconditions.isWhitespace(clipped.charAt(index))) {
          result = clipped.subSequence(index, clipped.length());
          break;
        }

        ++index;
      }
    } else {
      result = null;
    }

    if (updateHint) {
      int resultLength = result != null ? result.length() : 0;
      int maxLength = this.maxLength;
      // With maxLength 30, a 30-character result shows the limit message, and anything shorter
      // clears the hint.
      this.setHint(resultLength >= maxLength ? this.getString(2131886217, Integer.valueOf(maxLength)) : null);
    }

    return result;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no saved state, faceGroupId keeps the value set by the constructor, which is 0 when the
    // no-argument constructor was used.
    if (savedInstanceState != null) {
      this.faceGroupId = savedInstanceState.getInt("face_group_id", 0);
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    out.putInt("face_group_id", this.faceGroupId);
  }

  public FaceGroupRenamingConfirmationDialogFragment() {
    this.setTitleId(2131886218);
    this.setMaxLength(30);
  }

  public FaceGroupRenamingConfirmationDialogFragment(int faceGroupId) {
    // Chaining to the no-argument constructor sets the title and length limit before the group id
    // is stored.
    this();
    this.faceGroupId = faceGroupId;
  }
}
