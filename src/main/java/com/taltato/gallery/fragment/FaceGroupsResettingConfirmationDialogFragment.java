/*
 * Confirmation dialog for resetting face groups, which sets only its message from a string
 * resource.
 */
package com.taltato.gallery.fragment;

public final class FaceGroupsResettingConfirmationDialogFragment extends ConfirmationDialogFragment {

  public FaceGroupsResettingConfirmationDialogFragment() {
    super();
    this.setMessageId(2131886221);
  }
}
