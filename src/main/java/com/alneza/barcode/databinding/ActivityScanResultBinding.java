/*
 * Implements ViewBinding: getRoot returns the ConstraintLayout in rootView, typed so callers need
 * no cast.
 */
package com.alneza.barcode.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityScanResultBinding implements ViewBinding {
    @NonNull
    private ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
