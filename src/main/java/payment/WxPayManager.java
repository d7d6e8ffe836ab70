/*
 * Starts WeChat Pay for an order the server has already created and turns WeChat result codes into
 * WxPayCallback calls. The constructor builds an IWXAPI from the WeChat login AppId in the app
 * config. sendPayRequest checks that API and the installed client, parses the JSON payParams into
 * a PayReq and sends it. It then registers a PaymentManager.PaymentCallback with
 * WXPayEntryActivity, paired with the order number. handleResultCode confirms a success code
 * through PaymentService.queryWxPayment and posts each outcome to the main thread, while failures
 * found in sendPayRequest are reported synchronously.
 */
package payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderResponse;
import com.alneza.barcode.wxapi.WXPayEntryActivity;

import app.config.AppConfigManager;

import java.util.Map;

import app.payment.PaymentService;

/**
 * 微信支付管理器
 */
public class WxPayManager {
    private Activity activity;
    private PaymentService orderClient;
    /**
     * Stays null when the config has no WeChat login entry or AppId, or when creation fails;
     * sendPayRequest then reports the API as uninitialized.
     */
    private IWXAPI wxApi;
    private Handler handler;
    
    /**
     * 微信支付回调接口
     */
    public interface WxPayCallback {
        void onSuccess(PaymentResult result);
        void onCancel(String message);
        void onFailure(String error);
    }
    
    public WxPayManager(Activity activity) {
        this.activity = activity;
        this.orderClient = new PaymentService(activity);
        this.handler = new Handler(Looper.getMainLooper());
        // initWxApi is called only from here, so the AppId is read once per instance.
        initWxApi();
    }
    
    /**
     * 初始化微信API
     */
    private void initWxApi() {
        // 从配置中获取AppId
        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        
        // The AppId comes from the login section's WeChat entry, not from the payment section that
        // PaymentManager checks for enabling.
        if (appInfo == null || appInfo.getLogin() == null || appInfo.getLogin().getWx() == null) {
            Log.e("WxPayManager", "未找到微信配置");
            return;
        }
        
        String appId = appInfo.getLogin().getWx().getAppId();
        if (appId == null || appId.isEmpty()) {
            Log.e("WxPayManager", "微信AppId为空");
            return;
        }
        
        // 创建IWXAPI实例
        if (wxApi == null) {
            // The API is bound to the application context; the true argument is the SDK's
            // signature-check flag, and registerApp then registers the AppId with the WeChat
            // client.
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
            if (wxApi != null) {
                wxApi.registerApp(appId);
                Log.d("WxPayManager", "微信支付API初始化成功，AppId: " + appId);
            } else {
                Log.e("WxPayManager", "微信支付API初始化失败");
            }
        } else {
            wxApi.registerApp(appId);
        }
    }
    
    /**
     * 发送微信支付请求
     * @param response 统一下单响应
     * @param callback 回调
     */
    public void sendPayRequest(UnifiedOrderResponse response, final WxPayCallback callback) {
        // These three precondition failures are reported on the calling thread, before any parsing
        // or sending.
        if (response == null || TextUtils.isEmpty(response.getPayParams())) {
            if (callback != null) {
                callback.onFailure("支付参数为空");
            }
            return;
        }
        
        // 检查微信是否可用
        if (wxApi == null) {
            if (callback != null) {
                callback.onFailure("微信API未初始化");
            }
            return;
        }
        
        // Checked before parsing, so a device without WeChat fails with that specific message.
        if (!wxApi.isWXAppInstalled()) {
            if (callback != null) {
                callback.onFailure("未安装微信客户端");
            }
            return;
        }
        
        // 解析支付参数
        String payParamsJson = response.getPayParams();
        try {
            Gson gson = new Gson();
            // 解析JSON为Map
            Map<String, String> payParams = gson.fromJson(payParamsJson, Map.class);
            if (payParams == null) {
                if (callback != null) {
                    callback.onFailure("支付参数解析失败");
                }
                return;
            }
            
            // 创建PayReq对象
            PayReq request = new PayReq();
            // The keys must match the server's JSON exactly, including case. A missing key leaves
            // that PayReq field null, and the request is still sent.
            request.appId = payParams.get("appId");
            request.partnerId = payParams.get("partnerId");
            request.prepayId = payParams.get("prepayId");
            request.packageValue = payParams.get("package");
            request.nonceStr = payParams.get("nonceStr");
            request.timeStamp = payParams.get("timeStamp");
            request.sign = payParams.get("sign");
            
            // 发起支付请求
            boolean success = wxApi.sendReq(request);
            if (!success) {
                if (callback != null) {
                    callback.onFailure("调用微信支付失败");
                }
                return;
            }
            
            // 设置支付回调（由WXPayEntryActivity回调）
            WXPayEntryActivity.setPaymentCallback(new PaymentManager.PaymentCallback() {
                @Override
                public void onSuccess(PaymentResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
                
                @Override
                public void onCancel(String message) {
                    if (callback != null) {
                        callback.onCancel(message);
                    }
                }
                
                @Override
                public void onProcessing(String orderNo, String message) {
                    // 忽略处理中状态
                }
                
                @Override
                public void onFailure(String error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            }, response.getOrderNo());
            
            Log.d("WxPayManager", "微信支付请求已发送，订单号: " + response.getOrderNo());
            
        } catch (JsonSyntaxException e) {
            Log.e("WxPayManager", "解析支付参数失败", e);
            if (callback != null) {
                callback.onFailure("支付参数格式错误");
            }
        }
    }
    
    /**
     * 处理支付结果
     */
    public void handleResultCode(int resultCode, String errorMessage, String orderNo, final WxPayCallback callback) {
        // Example: code 0 for order X queries the server for X. A confirmed PaymentResult becomes
        // onSuccess, and a query failure becomes onFailure with a please-query-later text, unlike
        // the Alipay path, which reports it as processing.
        if (resultCode == 0) {
            // 支付成功，但仍需要通过服务器查询确认
            orderClient.queryWxPayment(orderNo, new PaymentService.PaymentCallback() {
                @Override
                public void onResult(PaymentResult result) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifySuccess(callback, result);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String error) {
                    // 查询失败，无法确认支付结果
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyFailure(callback, "支付结果确认失败，请稍后查询订单状态");
                            }
                        });
                    }
                }
            });
        } else if (resultCode == -2) {
            // 用户取消
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCancel(callback);
                    }
                });
            }
        } else {
            // 支付失败
            String error = TextUtils.isEmpty(errorMessage) ? "支付失败" : errorMessage;
            // Any code other than 0 and -2 reports errorMessage, or the generic failure text when
            // errorMessage is null or empty.
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFailure(callback, error);
                    }
                });
            }
        }
    }
    
    /**
     * 通知支付成功
     */
    private void notifySuccess(WxPayCallback callback, PaymentResult result) {
        // These helpers run only inside main-thread posts whose call sites have already checked
        // that callback is non-null.
        callback.onSuccess(result);
    }
    
    /**
     * 通知用户取消
     */
    private void notifyCancel(WxPayCallback callback) {
        callback.onCancel("用户取消支付");
    }
    
    /**
     * 通知支付失败
     */
    private void notifyFailure(WxPayCallback callback, String error) {
        callback.onFailure(error);
    }
}
