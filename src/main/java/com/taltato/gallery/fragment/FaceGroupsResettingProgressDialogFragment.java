/*
 * Progress dialog shown while face groups reset; onCreate makes it non-cancellable and
 * indeterminate, with a fixed message and title.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

public final class FaceGroupsResettingProgressDialogFragment extends ProgressDialogFragment {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setCancellable(false);
    this.setIndeterminate(true);
    this.setMessage(this.getString(2131886222));
    this.setTitleId(2131886510);
  }
}
