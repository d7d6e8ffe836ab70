/*
 * Implements ViewBinding by returning the stored rootView from getRoot, typed as CoordinatorLayout
 * so callers need no cast.
 */
package com.alneza.barcode.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityMemberCenterBinding implements ViewBinding {
    @NonNull
    private CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }
}
