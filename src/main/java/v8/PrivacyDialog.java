/*
 * Shows the consent layout and routes its four clicks to the listener given at construction. The
 * two link clicks leave the dialog open. Agree and disagree dismiss it first and then notify the
 * listener, so the dialog is already closing when the listener reacts.
 */
package v8;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.alneza.barcode.R;

/**
 * 隐私政策弹窗：用户协议、隐私政策两个链接，同意、不同意两个按钮。
 * 只能通过按钮关闭；打开协议页面时弹窗保持显示。
 */
public class PrivacyDialog extends Dialog {

    public interface PrivacyDialogListener {
        void onUserAgreementClick();

        void onPrivacyPolicyClick();

        void onAgree();

        void onDisagree();
    }

    private final PrivacyDialogListener listener;

    public PrivacyDialog(Context context, PrivacyDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Back presses and touches outside cannot close it, so only one of the two buttons closes
        // it.
        setCancelable(false);
        findViewById(R.id.privacy_user_agreement).setOnClickListener(v -> listener.onUserAgreementClick());
        findViewById(R.id.privacy_policy).setOnClickListener(v -> listener.onPrivacyPolicyClick());
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            dismiss();
            listener.onAgree();
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(v -> {
            dismiss();
            listener.onDisagree();
        });
    }
}
