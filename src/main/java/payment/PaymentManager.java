/*
 * Runs a full payment through either Alipay or WeChat Pay. pay checks the callback and request,
 * loads the app config to confirm the chosen channel is enabled, and fills an empty appKey from
 * that config. It then has PaymentService create the order and passes the order response to
 * AliPayManager or WxPayManager. Each channel's callback is forwarded one-to-one onto
 * PaymentCallback, and WeChat has no processing state. The channel managers are created lazily and
 * then reused by this instance, and WeChat result codes arriving later are fed in through
 * handleWxCallback.
 */
package payment;

import android.app.Activity;
import android.util.Log;

import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderRequest;
import com.alneza.barcode.payment.model.UnifiedOrderResponse;

import app.config.AppConfigManager;

import app.payment.PaymentService;

/**
 * 统一支付管理器
 */
public class PaymentManager {
    private Activity activity;
    private PaymentService orderClient;
    /**
     * Both channel managers start null; they are built on first use by payWithAli, payWithWx or
     * handleWxCallback.
     */
    private AliPayManager aliPayManager;
    private WxPayManager wxPayManager;
    
    /**
     * 支付方式枚举
     */
    public enum PaymentType {
        ALI,    // 支付宝
        WX      // 微信支付
    }
    
    /**
     * 支付回调接口
     */
    public interface PaymentCallback {
        void onSuccess(PaymentResult result);
        void onCancel(String message);
        void onProcessing(String orderNo, String message);
        void onFailure(String error);
    }
    
    public PaymentManager(Activity activity) {
        this.activity = activity;
        this.orderClient = new PaymentService(activity);
    }
    
    /**
     * 执行支付
     * @param type 支付方式
     * @param request 统一下单请求
     * @param callback 支付回调
     */
    public void pay(PaymentType type, UnifiedOrderRequest request, final PaymentCallback callback) {
        // Without a callback there is nowhere to report an outcome, so the call only logs and
        // returns.
        if (callback == null) {
            Log.e("PaymentManager", "支付回调不能为空");
            return;
        }
        
        // 参数校验
        if (request == null) {
            callback.onFailure("支付请求不能为空");
            return;
        }
        
        // 检查该支付方式是否启用
        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        // The enable flags are read from the config on each pay call rather than kept in this
        // instance.
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        
        // Only ALI and WX can become enabled. A null type matches neither branch and is rejected
        // below, so createOrder and the switch never see it.
        boolean paymentEnabled = false;
        if (type == PaymentType.ALI) {
            // The checks short-circuit, so a missing appInfo, payment section or channel entry
            // counts as disabled instead of throwing.
            paymentEnabled = appInfo != null && appInfo.getPayment() != null && appInfo.getPayment().getAli() != null && appInfo.getPayment().getAli().isEnabled();
        } else if (type == PaymentType.WX) {
            paymentEnabled = appInfo != null && appInfo.getPayment() != null && appInfo.getPayment().getWx() != null && appInfo.getPayment().getWx().isEnabled();
        }
        
        if (!paymentEnabled) {
            callback.onFailure("该支付方式未启用");
            return;
        }
        
        // 设置 appKey（如果请求中没有设置）
        if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
            String appKey = appInfo != null ? appInfo.getAppKey() : null;
            request.setAppKey(appKey);
        }
        
        // 先创建订单
        createOrder(type, request, new OrderCallback() {
            @Override
            public void onOrderCreated(UnifiedOrderResponse response) {
                // 订单创建成功后发起支付
                switch (type) {
                    case ALI:
                        payWithAli(response, callback);
                        break;
                    case WX:
                        payWithWx(response, callback);
                        break;
                }
            }
            
            @Override
            public void onFailure(String error) {
                callback.onFailure("统一下单失败：" + error);
            }
        });
    }
    
    /**
     * 创建订单
     */
    private void createOrder(PaymentType type, UnifiedOrderRequest request, final OrderCallback callback) {
        // Both branches adapt PaymentService.OrderCallback onto the private OrderCallback, so pay
        // continues the same way for either channel.
        if (type == PaymentType.ALI) {
            orderClient.createAliOrder(request, new PaymentService.OrderCallback() {
                @Override
                public void onResponse(UnifiedOrderResponse response) {
                    callback.onOrderCreated(response);
                }
                
                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        } else if (type == PaymentType.WX) {
            orderClient.createWxOrder(request, new PaymentService.OrderCallback() {
                @Override
                public void onResponse(UnifiedOrderResponse response) {
                    callback.onOrderCreated(response);
                }
                
                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }
    
    /**
     * 发起支付宝支付
     */
    private void payWithAli(UnifiedOrderResponse response, final PaymentCallback callback) {
        // The Alipay manager created here is kept and reused for later Alipay payments by this
        // instance.
        if (aliPayManager == null) {
            aliPayManager = new AliPayManager(activity);
        }
        
        aliPayManager.pay(response, new AliPayManager.AliPayCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                callback.onSuccess(result);
            }
            
            @Override
            public void onCancel(String message) {
                callback.onCancel(message);
            }
            
            @Override
            public void onProcessing(String orderNo, String message) {
                callback.onProcessing(orderNo, message);
            }
            
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
    
    /**
     * 发起微信支付
     */
    private void payWithWx(UnifiedOrderResponse response, final PaymentCallback callback) {
        if (wxPayManager == null) {
            wxPayManager = new WxPayManager(activity);
        }
        
        // WxPayCallback has no onProcessing, so callback.onProcessing is never reached on the
        // WeChat path.
        wxPayManager.sendPayRequest(response, new WxPayManager.WxPayCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                callback.onSuccess(result);
            }
            
            @Override
            public void onCancel(String message) {
                callback.onCancel(message);
            }
            
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
    
    /**
     * 处理微信支付结果回调
     */
    public void handleWxCallback(int type, String message, String orderNo, final PaymentCallback callback) {
        // Creating the manager here also runs its constructor's WeChat API setup, although
        // handleResultCode itself only uses its PaymentService and Handler.
        if (wxPayManager == null) {
            wxPayManager = new WxPayManager(activity);
        }
        
        // type is the WeChat result code: 0 leads to a server query, -2 to cancel, and any other
        // value to failure.
        wxPayManager.handleResultCode(type, message, orderNo, new WxPayManager.WxPayCallback() {
            @Override
            public void onSuccess(PaymentResult result) {
                callback.onSuccess(result);
            }
            
            @Override
            public void onCancel(String message) {
                callback.onCancel(message);
            }
            
            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }
    
    /**
     * 订单回调接口（内部使用）
     */
    private interface OrderCallback {
        /**
         * Lets pay branch on the payment type after ordering without handling PaymentService's
         * callback type directly.
         */
        void onOrderCreated(UnifiedOrderResponse response);
        void onFailure(String error);
    }
}
