/*
 * Runs an Alipay payment for an order the server has already created. pay checks the response's
 * payment parameters and hands them to the Alipay SDK's PayTask on a new background thread.
 * handlePayResult then maps the returned resultStatus onto one of the four AliPayCallback methods.
 * A 9000 status is not taken at face value: the order number goes to
 * PaymentService.queryAliPayment, and the caller gets that server answer instead. Outcomes from
 * the background thread or the query are posted through a main-looper Handler, while a
 * missing-parameter failure is reported synchronously on the caller's thread.
 */
package payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderResponse;

import java.util.Map;

import app.payment.PaymentService;

/**
 * 支付宝支付管理器
 */
public class AliPayManager {
    /**
     * Handed to every PayTask and to the PaymentService built in the constructor.
     */
    private Activity activity;
    private PaymentService orderClient;
    /**
     * Bound to the main looper, so every posted notify call runs on the UI thread whichever thread
     * produced the result.
     */
    private Handler handler;
    
    /**
     * 支付宝支付回调接口
     */
    public interface AliPayCallback {
        /**
         * onSuccess carries the PaymentResult from the server query, not the SDK map; onProcessing
         * carries the order number so the caller can query it later; onCancel and onFailure carry
         * display texts.
         */
        void onSuccess(PaymentResult result);
        void onCancel(String message);
        void onProcessing(String orderNo, String message);
        void onFailure(String error);
    }
    
    public AliPayManager(Activity activity) {
        this.activity = activity;
        this.orderClient = new PaymentService(activity);
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 发起支付宝支付
     */
    public void pay(UnifiedOrderResponse response, final AliPayCallback callback) {
        // A null response or empty payParams fails at once on the calling thread, and no thread is
        // started; with a null callback the failure is silent.
        if (response == null || TextUtils.isEmpty(response.getPayParams())) {
            if (callback != null) {
                callback.onFailure("支付参数为空");
            }
            return;
        }
        
        final String payParams = response.getPayParams();
        final String orderNo = response.getOrderNo();
        
        // payV2 is a blocking call, so each pay call gets its own fresh thread instead of using
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用支付宝支付，true表示在处理支付过程中会弹出加载框
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(payParams, true);
                    
                    // Runs on the background thread; handlePayResult does its own posting to the
                    // main thread for each outcome.
                    handlePayResult(result, orderNo, callback);
                    
                } catch (Exception e) {
                    // Exceptions thrown by PayTask or by handlePayResult both land here and become
                    // onFailure with the exception message appended.
                    Log.e("AliPayManager", "支付宝支付异常", e);
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyException(callback, e);
                            }
                        });
                    }
                }
            }
        }).start();
    }
    
    /**
     * 处理支付结果
     */
    private void handlePayResult(Map<String, String> result, String orderNo, final AliPayCallback callback) {
        // A null result map is reported as onFailure with the empty-result text.
        if (result == null) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyEmptyResult(callback);
                    }
                });
            }
            return;
        }
        
        // The three keys are read from the SDK's result map; any of them may be absent and then
        // reads as null.
        String resultStatus = result.get("resultStatus");
        String resultInfo = result.get("result");
        String memo = result.get("memo");
        
        Log.d("AliPayManager", "支付宝支付结果 - resultStatus: " + resultStatus + ", memo: " + memo);
        
        // Example: status 9000 for order X queries the server for X. A returned PaymentResult
        // becomes onSuccess, but a query failure becomes onProcessing with X rather than a
        // failure, because the client-side success could not be confirmed.
        if ("9000".equals(resultStatus)) {
            // 支付成功，但仍需要通过服务器查询确认
            orderClient.queryAliPayment(orderNo, new PaymentService.PaymentCallback() {
                @Override
                public void onResult(PaymentResult paymentResult) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifySuccess(callback, paymentResult);
                            }
                        });
                    }
                }
                
                @Override
                public void onFailure(String error) {
                    // 查询失败，无法确认支付结果，按处理中通知
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyProcessing(callback, orderNo);
                            }
                        });
                    }
                }
            });
        } else if ("8000".equals(resultStatus)) {
            // 支付处理中
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyProcessing(callback, orderNo);
                    }
                });
            }
        } else if ("6001".equals(resultStatus)) {
            // 用户取消
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCancel(callback);
                    }
                });
            }
        } else if ("6002".equals(resultStatus)) {
            // 网络连接出错
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyNetworkError(callback);
                    }
                });
            }
        } else {
            // 其他错误
            final String errorMsg = TextUtils.isEmpty(memo) ? "支付失败" : memo;
            // Every status other than the four matched ones, including a missing status, reports
            // the SDK memo, or the generic failure text when memo is null or empty.
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure(callback, errorMsg);
                    }
                });
            }
        }
    }
    
    /**
     * 通知支付结果为空
     */
    private void notifyEmptyResult(AliPayCallback callback) {
        // Each notify helper runs only inside a main-thread post whose call site has already
        // checked that callback is non-null.
        callback.onFailure("支付结果为空");
    }
    
    /**
     * 通知支付成功
     */
    private void notifySuccess(AliPayCallback callback, PaymentResult result) {
        callback.onSuccess(result);
    }
    
    /**
     * 通知支付处理中
     */
    private void notifyProcessing(AliPayCallback callback, String orderNo) {
        callback.onProcessing(orderNo, "支付处理中，请稍后查询订单状态");
    }
    
    /**
     * 通知用户取消
     */
    private void notifyCancel(AliPayCallback callback) {
        callback.onCancel("用户取消支付");
    }
    
    /**
     * 通知网络错误
     */
    private void notifyNetworkError(AliPayCallback callback) {
        callback.onFailure("网络连接出错");
    }
    
    /**
     * 通知支付失败
     */
    private void notifyFailure(AliPayCallback callback, String error) {
        callback.onFailure(error);
    }
    
    /**
     * 通知支付异常
     */
    private void notifyException(AliPayCallback callback, Exception e) {
        // If e.getMessage() is null, string concatenation puts the literal text null into the
        // message.
        callback.onFailure("支付异常：" + e.getMessage());
    }
}
