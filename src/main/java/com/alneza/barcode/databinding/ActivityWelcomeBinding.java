/*
 * Implements ViewBinding: getRoot hands back rootView, typed as FrameLayout so callers need no
 * cast.
 */
package com.alneza.barcode.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityWelcomeBinding implements ViewBinding {
    @NonNull
    private FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
