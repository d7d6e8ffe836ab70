/*
 * Adapts BarcodeEditActivity's static input-button handler to View.OnClickListener: the
 * constructor captures a flag, a shared boolean array, two input fields, two int arrays with one
 * index into each, and a button, and each click passes all of them plus the clicked view to
 * BarcodeEditActivity.onInputButtonClick.
 */
package com.alneza.barcode.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 将按钮点击转发给 BarcodeEditActivity 处理
 */
public final class BarcodeEditClickListener implements View.OnClickListener {

    public final boolean flag;
    /**
     * Array fields are stored by reference, so changes made to their contents during one click are
     * seen by later clicks and by every other holder of the same arrays.
     */
    public final boolean[] flags;
    public final EditText inputFirst;
    public final EditText inputSecond;
    public final int[] valuesFirst;
    public final int[] valuesSecond;
    public final int indexFirst;
    public final int indexSecond;
    public final Button button;

    public BarcodeEditClickListener(boolean flag, boolean[] flags, EditText inputFirst, EditText inputSecond,
            int[] valuesFirst, int[] valuesSecond, int indexFirst, int indexSecond, Button button) {
        this.flag = flag;
        this.flags = flags;
        this.inputFirst = inputFirst;
        this.inputSecond = inputSecond;
        this.valuesFirst = valuesFirst;
        this.valuesSecond = valuesSecond;
        this.indexFirst = indexFirst;
        this.indexSecond = indexSecond;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        BarcodeEditActivity.onInputButtonClick(flag, flags, inputFirst, inputSecond, valuesFirst, valuesSecond, indexFirst, indexSecond, button, view);
    }
}
