/*
 * Pastes the text of the clipboard's first item into an input field only after the user confirms a
 * dialog showing a preview. Both public methods route to confirmPaste, which checks the clipboard
 * in three stages, showing the same empty-clipboard toast when any stage finds nothing, and
 * otherwise builds the dialog; the field is changed only inside the positive-button callback.
 */
package app.barcode.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

/**
 * 剪切板粘贴工具类
 * 提供统一的剪切板粘贴功能，带确认对话框
 */
public abstract class ClipboardPaster {

    /**
     * 粘贴到EditText（带确认对话框）
     * @param activity 当前Activity
     * @param editText 目标EditText
     * @param title 对话框标题（可为null，使用默认标题"确认粘贴"）
     */
    public static void pasteIntoEditText(Activity activity, EditText editText, String title) {
        confirmPaste(activity, editText, title);
    }

    /**
     * 粘贴到TextInputEditText（带确认对话框）
     * @param activity 当前Activity
     * @param inputEditText 目标TextInputEditText
     * @param title 对话框标题（可为null，使用默认标题"确认粘贴"）
     */
    public static void pasteIntoInputEdit(Activity activity, TextInputEditText inputEditText, String title) {
        confirmPaste(activity, inputEditText, title);
    }

    /**
     * 带确认对话框的通用粘贴方法
     * @param activity 当前Activity
     * @param targetView 目标TextView（EditText或TextInputEditText）
     * @param title 对话框标题（可为null，使用默认标题"确认粘贴"）
     */
    private static void confirmPaste(Activity activity, Object targetView, String title) {
        // Null arguments return silently with no toast or dialog.
        if (activity == null || targetView == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            Toast.makeText(activity, "剪切板为空", Toast.LENGTH_SHORT).show();
            return;
        }

        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            Toast.makeText(activity, "剪切板为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the first item is used, and only its text; an item with no text, such as one
        // holding just a URI, is reported as empty.
        CharSequence clipboardText = clip.getItemAt(0).getText();
        if (clipboardText == null || clipboardText.length() == 0) {
            Toast.makeText(activity, "剪切板为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 截取显示预览（最多150字符）
        String previewText = clipboardText.length() > 150 ?
                clipboardText.subSequence(0, 150) + "..." :
                clipboardText.toString();

        // 标题和消息内容
        String dialogTitle = (title != null) ? title : "确认粘贴";
        // The preview is capped at 150 characters plus an ellipsis, but the full text is pasted: a
        // 400-character clip shows 150 characters and inserts all 400.
        String dialogMessage = "将要粘贴以下内容到输入框：\n\n" + previewText + "\n\n确定要继续吗？";

        // 显示确认对话框
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton("确认粘贴", (dialog, which) -> {
                    // 确认后执行粘贴
                    if (targetView instanceof TextInputEditText) {
                        ((TextInputEditText) targetView).setText(clipboardText.toString());
                    } else if (targetView instanceof EditText) {
                        ((EditText) targetView).setText(clipboardText.toString());
                    }
                    // By this point setText has replaced the whole field content rather than
                    // inserting at the cursor.
                    Toast.makeText(activity, "已粘贴", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .setCancelable(true)
                .show();
    }
}
