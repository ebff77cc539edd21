/*
 * Shows progress of a media operation in one of two variants chosen by isHiddenOperation: the flag
 * picks both the title and the message resource, and the message is formatted with completedCount
 * and totalCount.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

import app.protobuf.Preconditions;

public final class DrareViaSettingProgressDialogFragment extends MediaOperationProgressDialogFragment {

    public boolean isHiddenOperation;

    public DrareViaSettingProgressDialogFragment() {
    }

    @Override // com.taltato.gallery.fragment.MediaOperationProgressDialogFragment
    public final String getMessage() {
        String message = getString(this.isHiddenOperation ? 2131886280 : 2131886278, this.completedCount, this.totalCount);
        Preconditions.checkNotNullExpressionValue(message, "getString(...)");
        return message;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            this.isHiddenOperation = bundle.getBoolean("is_hidden_operation");
        }
        // The title is set after the flag is restored from the saved bundle, so a recreated dialog
        // keeps the same variant as before.
        setTitleId(this.isHiddenOperation ? 2131886281 : 2131886279);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("is_hidden_operation", this.isHiddenOperation);
    }

    public DrareViaSettingProgressDialogFragment(int i) {
    }
}
