/*
 * Confirmation dialog for merging face groups, which sets its message and title from string
 * resources.
 */
package com.taltato.gallery.fragment;

public final class FaceGroupsMergingConfirmationDialogFragment extends ConfirmationDialogFragment {

  public FaceGroupsMergingConfirmationDialogFragment() {
    super();
    this.setMessageId(2131886219);
    this.setTitleId(2131886418);
  }
}
