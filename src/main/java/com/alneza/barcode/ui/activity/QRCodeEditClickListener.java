/*
 * Adapts QRCodeEditActivity's static input-button handler to View.OnClickListener, capturing a
 * shared boolean array, two input fields, two int arrays with one index each and a button, and
 * forwarding them with the clicked view on every click.
 */
package com.alneza.barcode.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 将按钮点击转发给 QRCodeEditActivity 处理
 */
public final class QRCodeEditClickListener implements View.OnClickListener {

    public final boolean[] flags;
    public final EditText inputFirst;
    public final EditText inputSecond;
    public final int[] valuesFirst;
    public final int[] valuesSecond;
    public final int indexFirst;
    public final int indexSecond;
    public final Button button;

    public QRCodeEditClickListener(boolean[] flags, EditText inputFirst, EditText inputSecond,
            int[] valuesFirst, int[] valuesSecond, int indexFirst, int indexSecond, Button button) {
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
        // Unlike BarcodeEditClickListener there is no single boolean flag, so the argument list
        // starts with the flag array; the arrays are shared by reference, not copied.
        QRCodeEditActivity.onInputButtonClick(flags, inputFirst, inputSecond, valuesFirst, valuesSecond, indexFirst, indexSecond, button, view);
    }
}
