/*
 * Shows a two-button alert whose title, message and button labels come from the fragment's
 * argument bundle, and which cannot be dismissed by back press or an outside tap. The bundle is
 * read only when the dialog is built, so it has to be attached before the fragment is shown.
 */
package com.alneza.barcode.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 权限申请说明弹窗
 */
public class PermissionRationaleDialog extends DialogFragment {

    /**
     * These four stay null when no argument bundle was set, and a key missing from the bundle also
     * leaves its field null.
     */
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;

    /**
     * Builds an AlertDialog from the four text fields, taken from the arguments under the same
     * names ("title", "message", "positiveButtonText", "negativeButtonText"); they are read only
     * at this point.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            positiveButtonText = args.getString("positiveButtonText");
            negativeButtonText = args.getString("negativeButtonText");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText, (dialog, which) -> handleNegativeClick(dialog, which))
                .setPositiveButton(positiveButtonText, (dialog, which) -> handlePositiveClick(dialog, which));
        // Non-cancellable, so the user has to press one of the two buttons to close the dialog.
        setCancelable(false);
        return builder.create();
    }

    private void handlePositiveClick(DialogInterface dialog, int which) {
    }

    private void handleNegativeClick(DialogInterface dialog, int which) {
    }
}
