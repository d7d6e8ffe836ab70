/*
 * Adapts PaymentApi calls for querying and creating orders of two pay types, "ali" and "wx", to
 * caller-facing callbacks. Each method hands ApiExecutor.enqueueWithRetry the API call, an adapter
 * that forwards success and failure, and a label. The order methods first fill a missing app key
 * from AppConfigManager and stamp the pay type, changing the caller's request object. The API and
 * context are taken once in the constructor and shared by every call.
 */
package app.payment;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.payment.api.PaymentApi;
import com.alneza.barcode.payment.model.PaymentResult;
import com.alneza.barcode.payment.model.UnifiedOrderRequest;
import com.alneza.barcode.payment.model.UnifiedOrderResponse;

import api.ApiClient;
import app.config.AppConfigManager;

public class PaymentService {
    private PaymentApi api;
    private Context context;

    public interface PaymentCallback {
        void onResult(PaymentResult result);
        void onFailure(String error);
    }

    public interface OrderCallback {
        void onResponse(UnifiedOrderResponse response);
        void onFailure(String error);
    }

    public PaymentService(Context context) {
        // Keeps the application context, so later config lookups do not hold on to the context
        // that was passed in.
        this.context = context.getApplicationContext();
        ApiClient client = ApiClient.getInstance(context);
        this.api = client.getPaymentApi();
    }

    public void queryAliPayment(String transactionId, final PaymentCallback callback) {
        // With no callback the request is never sent, since its result would have nowhere to go.
        if (callback == null) return;

        // The label names the call for the executor; the adapter maps onSuccess to onResult and
        // passes error text through.
        ApiExecutor.enqueueWithRetry(api.queryAliOrder(transactionId), new ApiExecutor.Callback<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult response) {
                callback.onResult(response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "queryAliOrder");
    }

    public void queryWxPayment(String transactionId, final PaymentCallback callback) {
        if (callback == null) return;

        ApiExecutor.enqueueWithRetry(api.queryWxOrder(transactionId), new ApiExecutor.Callback<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult response) {
                callback.onResult(response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "queryWxOrder");
    }

    public void createAliOrder(UnifiedOrderRequest request, final OrderCallback callback) {
        if (callback == null) return;

        // An empty key counts as missing. loadConfig runs before getAppInfo is read, and a null
        // config leaves the key null.
        if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
            AppConfigManager configManager = AppConfigManager.getInstance(context);
            configManager.loadConfig();
            AppInfo config = configManager.getAppInfo();
            request.setAppKey(config != null ? config.getAppKey() : null);
        }

        // Set after the key lookup, replacing any pay type the caller put on the request.
        request.setPayType("ali");

        ApiExecutor.enqueueWithRetry(api.aliUnifiedOrder(request), new ApiExecutor.Callback<UnifiedOrderResponse>() {
            @Override
            public void onSuccess(UnifiedOrderResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "unifiedOrderAli");
    }

    public void createWxOrder(UnifiedOrderRequest request, final OrderCallback callback) {
        if (callback == null) return;

        // Same app key fallback as createAliOrder.
        if (request.getAppKey() == null || request.getAppKey().isEmpty()) {
            AppConfigManager configManager = AppConfigManager.getInstance(context);
            configManager.loadConfig();
            AppInfo config = configManager.getAppInfo();
            request.setAppKey(config != null ? config.getAppKey() : null);
        }

        // This pay type and the wxUnifiedOrder endpoint are all that separate this method from
        // createAliOrder.
        request.setPayType("wx");

        ApiExecutor.enqueueWithRetry(api.wxUnifiedOrder(request), new ApiExecutor.Callback<UnifiedOrderResponse>() {
            @Override
            public void onSuccess(UnifiedOrderResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "unifiedOrderWx");
    }
}
