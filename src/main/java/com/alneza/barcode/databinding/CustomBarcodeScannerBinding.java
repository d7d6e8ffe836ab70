/*
 * Implements ViewBinding by returning rootView from getRoot as a plain View, with no narrower
 * type.
 */
package com.alneza.barcode.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CustomBarcodeScannerBinding implements ViewBinding {
    @NonNull
    private View rootView;

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
