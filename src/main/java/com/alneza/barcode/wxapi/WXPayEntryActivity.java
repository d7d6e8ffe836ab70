/*
 * Receives the WeChat SDK's payment result and turns it into a call on the caller's
 * PaymentManager.PaymentCallback, sometimes after polling the order's status first. The callback
 * and order number live in static fields set through setPaymentCallback, so every instance shares
 * them. onCreate and onNewIntent pass the intent to the SDK, which calls onResp. A success with a
 * known order number shows a blocking loading dialog, polls PaymentStatusChecker, loads the member
 * status and then shows a success dialog whose button fires the callback. Other outcomes call back
 * at once and finish.
 */
package com.alneza.barcode.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alneza.barcode.R;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.vip.model.MemberStatusVO;

import app.config.AppConfigManager;

import member.MemberStatusManager;

import payment.PaymentManager;

import payment2.PaymentStatusChecker;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    
    private IWXAPI wxApi;
    private Dialog loadingDialog;
    /**
     * Static so a value set before WeChat is launched reaches whichever instance receives the
     * result; it stays set until clearPaymentCallback runs or the next setPaymentCallback replaces
     * it.
     */
    private static PaymentManager.PaymentCallback paymentCallback;
    /**
     * When non-null, a successful payment is polled for this order before the callback fires; when
     * null, success is reported at once with no order number.
     */
    private static String currentOrderNo;
    
    /**
     * 设置支付回调
     */
    public static void setPaymentCallback(PaymentManager.PaymentCallback callback, String orderNo) {
        // Both values are replaced together, so a later call overwrites any pending callback from
        // an earlier payment.
        paymentCallback = callback;
        currentOrderNo = orderNo;
    }
    
    /**
     * 清除支付回调
     */
    public static void clearPaymentCallback() {
        paymentCallback = null;
        currentOrderNo = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 创建微信API实例
        AppConfigManager configManager = AppConfigManager.getInstance(this);
        configManager.loadConfig(); // 确保配置已加载
        AppInfo appInfo = configManager.getAppInfo();
        String appId = (appInfo != null && appInfo.getLogin() != null && appInfo.getLogin().getWx() != null)
                ? appInfo.getLogin().getWx().getAppId() : null;
        if (appId == null || appId.isEmpty()) {
            Log.e(TAG, "");
            finish();
            return;
        }
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        
        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent() in line with the newest result when the
        // activity is reused instead of recreated.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // 不需要处理微信请求
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 5 are acted on; any other type goes straight to finish() with no
        // callback.
        if (resp.getType() == 5) { // 微信支付回调
            int errCode = resp.errCode;
            String errStr = resp.errStr;

            Log.d(TAG, "" + errCode + ", errStr: " + errStr + "currentOrderNo:" + currentOrderNo);

            // Code 0 with a known order number returns early without finishing, because the
            // activity must stay alive to host the loading and result dialogs, which finish it
            // themselves.
            if (errCode == 0) {
                // 支付成功，显示加载Dialog并轮询检查支付状态（页面由弹窗关闭）
                if (currentOrderNo != null) {
                    showLoadingAndCheckStatus(currentOrderNo);
                    return;
                } else {
                    // 如果没有订单号，直接使用原来的回调方式
                    if (paymentCallback != null) {
                        PaymentManager paymentManager = new PaymentManager(this);
                        // With no order number there is nothing to poll, so success is reported at
                        // once with a null order number.
                        paymentManager.handleWxCallback(errCode, errStr, null, paymentCallback);
                    }
                }
            } else if (errCode == -2) {
                // 用户取消支付
                Log.d(TAG, "用户取消支付");
                // 响应回调
                if (paymentCallback != null) {
                    // Cancel (-2) and the other non-zero codes below report back immediately with
                    // currentOrderNo, which may be null.
                    PaymentManager paymentManager = new PaymentManager(this);
                    
                    paymentManager.handleWxCallback(errCode, errStr, currentOrderNo, paymentCallback );
                }
            } else {
                // 支付失败
                Log.e(TAG, "" + errStr);
                // 响应回调
                if (paymentCallback != null) {
                    PaymentManager paymentManager = new PaymentManager(this);
                    paymentManager.handleWxCallback(errCode, errStr, currentOrderNo, paymentCallback );
                }
            }
        }
        finish();
    }

    /**
     * 显示加载Dialog并轮询检查支付状态
     */
    private void showLoadingAndCheckStatus(String orderNo) {
        // Skips the dialog when the activity is already going away, since there would be no live
        // window to attach it to.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // 创建自定义loading dialog
        Context contextWrapper = new ContextThemeWrapper(this, R.style.a);
        View loadingView = LayoutInflater.from(contextWrapper).inflate(R.layout.g0, null);
        TextView messageText = loadingView.findViewById(R.id.fb);
        // 设置提示文本
        messageText.setText("");
        
        loadingDialog = new Dialog(contextWrapper);
        loadingDialog.setContentView(loadingView);
        // Blocking back-press keeps the user here until polling ends in one of its three outcomes,
        // each of which dismisses this dialog.
        loadingDialog.setCancelable(false); // 不可取消
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 透明背景
        loadingDialog.show();
        
        // 开始轮询检查支付状态
        PaymentStatusChecker.startPolling(this, orderNo, "wx", new PaymentStatusChecker.StatusCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    // 支付成功，关闭loading Dialog
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    
                    // 查询会员状态信息并显示支付成功信息弹窗
                    queryMemberStatusAndShowSuccess();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    // 核验失败，关闭loading Dialog
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    
                    // 显示错误信息
                    showErrorMessage(error);
                });
            }

            @Override
            public void onRetriesExhausted() {
                runOnUiThread(() -> {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showTimeoutMessage();
                });
            }
        });
    }
    
    /**
     * 显示错误信息
     */
    private void showErrorMessage(String error) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        // Both the button and the dismiss listener finish the activity; the isFinishing check
        // stops the second call, since a button tap also dismisses the dialog and triggers the
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage(error)
                .setPositiveButton("", (dialog, which) -> {
                    if (!isFinishing() && !isDestroyed()) {
                        finish();
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (!isFinishing() && !isDestroyed()) {
                        finish();
                    }
                })
                .show();
    }
    
    /**
     * 显示超时提示
     */
    private void showTimeoutMessage() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        // Same close-on-button-or-dismiss pattern as the error dialog, with a fixed message in
        // place of the error text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage("支付结果确认中，请稍后查看订单状态")
                .setPositiveButton("", (dialog, which) -> {
                    if (!isFinishing() && !isDestroyed()) {
                        finish();
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (!isFinishing() && !isDestroyed()) {
                        finish();
                    }
                })
                .show();
    }
    
    
    /**
     * 查询会员状态信息并显示支付成功弹窗
     */
    private void queryMemberStatusAndShowSuccess() {
        // The success dialog is shown whether or not the status lookup succeeds; only its label
        // changes, using the plan name when available and null otherwise.
        MemberStatusManager memberStatusService = new MemberStatusManager(this);
        memberStatusService.getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO memberStatusVO) {
                runOnUiThread(() -> {
                    String vipType = null;
                    if (memberStatusVO != null && memberStatusVO.getPlanName() != null) {
                        vipType = memberStatusVO.getPlanName();
                    }
                    showSuccessDialog(vipType);
                });
            }
            
            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> {
                    // 即使查询失败，也显示成功弹窗，但vipType为空
                    showSuccessDialog(null);
                });
            }
        });
    }
    
    /**
     * 显示支付成功弹窗
     * @param vipTypeName 会员类型名称，如果为null则不显示具体类型
     */
    private void showSuccessDialog(String vipTypeName) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        Context contextWrapper = new ContextThemeWrapper(this, R.style.a);
        View dialogView = LayoutInflater.from(contextWrapper).inflate(R.layout.i0, null);
        
        // 设置会员类型名称
        TextView vipTypeText = dialogView.findViewById(R.id.eb);
        // A null or empty name falls back to the generic congratulation text.
        if (vipTypeName != null && !vipTypeName.isEmpty()) {
            vipTypeText.setText(""+ vipTypeName + "");
        } else {
            vipTypeText.setText("恭喜您成为会员！");
        }
        
        MaterialButton button = dialogView.findViewById(R.id.X);
        
        // 创建弹窗
        Dialog alertDialog = new Dialog(contextWrapper);
        alertDialog.setContentView(dialogView);
        // Not cancelable, so the user leaves through the button; on the polled success path it is
        // the only place the callback fires, with code 0 and the stored order number.
        alertDialog.setCancelable(false);
        
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        // The dialog is dismissed before the callback runs, and finish() is guarded because the
        // dismiss listener may already have finished the activity.
        button.setOnClickListener(v -> {
            alertDialog.dismiss();

            // 响应回调
            if (paymentCallback != null) {
                PaymentManager paymentManager = new PaymentManager(this);
                paymentManager.handleWxCallback(0, "", currentOrderNo, paymentCallback );
            }
            
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });
        // Finishes the activity on any dismissal, including the button's own dismiss() call; this
        // path sends no callback by itself.
        alertDialog.setOnDismissListener(dialog -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        });
        
        alertDialog.show();
    }
}
