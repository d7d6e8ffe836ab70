/*
 * Implements ViewBinding: getRoot returns the LinearLayout in rootView, typed so callers need no
 * cast.
 */
package com.alneza.barcode.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityFeedbackBinding implements ViewBinding {
    @NonNull
    private LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
