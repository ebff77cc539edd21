/*
 * Binds the face-group media set grid fragment to FaceGroupMediaSetGridViewModel, adding nothing.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;

public final class CommonFaceGroupMediaSetGridFragment extends FaceGroupMediaSetGridFragment<FaceGroupMediaSetGridViewModel> {
}
