/*
 * Polls one order's payment status until it is reported paid or ten queries have come back
 * otherwise. startPolling schedules the first queryStatus on a main-looper Handler after 3
 * seconds, and queryStatus builds the wx or ali call and hands it to ApiExecutor. Both result
 * callbacks post back to that Handler. There, one AtomicInteger per poll counts unpaid results and
 * failures alike and schedules the next query 2 seconds later.
 */
package payment2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.ApiClient;
import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.payment.api.PaymentApi;
import com.alneza.barcode.payment.model.OrderNoRequest;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

/**
 * 支付状态检查工具类
 * 用于轮询查询支付状态，最多查询10次
 * 
 *
 */
public abstract class PaymentStatusChecker {

    private static final String TAG = "PaymentStatusChecker";
    
    /**
     * Query budget per poll, shared by unpaid results and failures; polling stops once the counter
     * reaches it.
     */
    private static final int DEFAULT_MAX_RETRIES = 10;
    private static final long RETRY_DELAY_MS = 2000; // 2秒
    private static final long INITIAL_DELAY_MS = 3000; // 初始延迟

    /**
     * 状态回调接口
     */
    public interface StatusCallback {
        /**
         * 支付成功
         */
        void onSuccess();

        /**
         * 达到最大查询次数仍未支付，停止轮询
         */
        void onRetriesExhausted();

        /**
         * 发生错误
         * @param message 错误信息
         */
        void onError(String message);
    }

    /**
     * 开始轮询查询支付状态
     *
     * @param context 上下文，用于获取 ApiClient
     * @param orderNo 订单号，不能为null
     * @param payType 支付类型（wx 或 ali），不能为null
     * @param callback 状态回调
     */
    public static void startPolling(Context context, String orderNo, String payType, StatusCallback callback) {
        // 参数验证
        if (context == null || orderNo == null || payType == null || callback == null) {
            // Returns without invoking any callback, so nothing is scheduled.
            Log.e(TAG, "参数不能为空");
            return;
        }

        // 确保 Handler 在主 Looper 上
        Handler handler = new Handler(Looper.getMainLooper());
        // One counter per startPolling call, captured by every later query for this order.
        AtomicInteger retryCount = new AtomicInteger(0);
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                queryStatus(context, orderNo, payType, retryCount, handler, callback);
            }
        };
        // Only the first query is scheduled here; the result callbacks schedule the rest.
        handler.postDelayed(pollTask, INITIAL_DELAY_MS);
    }

    /**
     * 查询支付状态
     *
     * @param context 上下文，用于获取 ApiClient
     * @param orderNo 订单号
     * @param payType 支付类型（wx 或 ali）
     * @param retryCount 当前重试次数
     * @param handler Handler用于延迟重试
     * @param callback 状态回调
     */
    private static void queryStatus(Context context, String orderNo, String payType,
                                     AtomicInteger retryCount, Handler handler,
                                     StatusCallback callback) {
        // A new Call is built for each query, since a Retrofit Call can be executed only once.
        PaymentApi paymentApi = ApiClient.getInstance(context).getPaymentApi();
        OrderNoRequest orderNoRequest = new OrderNoRequest(orderNo);

        // 根据支付类型选择对应的API接口
        Call<AppResult<Boolean>> call;
        // Matching is exact and case-sensitive, so 'WX' takes the else branch and ends the poll
        // with onError.
        if ("wx".equals(payType)) {
            call = paymentApi.queryWxOrderStatus(orderNoRequest);
        } else if ("ali".equals(payType)) {
            call = paymentApi.queryAliOrderStatus(orderNoRequest);
        } else {
            Log.e(TAG, "不支持的支付类型: " + payType);
            callback.onError("不支持的支付类型");
            return;
        }

        // A paid result stops polling without touching the counter; each unpaid result or failure
        // adds one.
        ApiExecutor.enqueueWithRetry(call, new ApiExecutor.Callback<Boolean>() {

            @Override
            public void onSuccess(Boolean paid) {
                // Read before incrementing, so the logged query number is 1-based.
                int currentCount = retryCount.get();
                Log.d(TAG, "查询支付状态，第 " + (currentCount + 1) + " 次，订单号: " + orderNo);
                Log.d(TAG, "支付状态查询结果: " + (Boolean.TRUE.equals(paid) ? "已支付" : "未支付") + "，订单号: " + orderNo);
                
                // Moves the decision onto the main looper, so counter checks and StatusCallback
                // methods run there whatever thread calls back.
                handler.post(() -> {
                    // A null result is treated as unpaid.
                    if (paid != null && paid) {
                        // 已支付，停止轮询
                        Log.d(TAG, "支付成功，停止轮询，订单号: " + orderNo);
                        callback.onSuccess();
                    } else {
                        // 未支付，继续轮询（每2秒查询一次，最多10次）
                        int nextRetryCount = retryCount.incrementAndGet();
                        Log.d(TAG, "未支付，继续轮询，当前次数: " + nextRetryCount + "/" + DEFAULT_MAX_RETRIES + "，订单号: " + orderNo);
                        // The first unpaid result leaves the counter at 1 and schedules another
                        // query; at 10 polling stops, so at most ten queries run.
                        if (nextRetryCount < DEFAULT_MAX_RETRIES) {
                            handler.postDelayed(() -> requeryAfterCheck(context, orderNo, payType, retryCount, handler, callback), RETRY_DELAY_MS);
                        } else {
                            // 达到最大重试次数，停止轮询
                            Log.d(TAG, "达到最大重试次数，停止轮询，订单号: " + orderNo);
                            // Chosen only when the last query came back unpaid; a failing last
                            // query leads to onError in onFailureRetry instead.
                            callback.onRetriesExhausted();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.w(TAG, "网络或解析错误，继续重试，订单号: " + orderNo + "，error=" + error);
                // Failures do not end the poll at once; they spend the same budget as unpaid
                // results.
                handler.post(() -> onFailureRetry(retryCount, handler, context, orderNo, payType, callback));
            }
        }, "queryPaymentStatus");
    }

    private static void onFailureRetry(AtomicInteger retryCount, Handler handler, Context context,
                                       String orderNo, String payType, StatusCallback callback) {
        int nextRetryCount = retryCount.incrementAndGet();
        // Example: four unpaid results followed by five failures bring the counter to 9, leaving
        // one more query.
        if (nextRetryCount < DEFAULT_MAX_RETRIES) {
            handler.postDelayed(() -> requery(context, orderNo, payType, retryCount, handler, callback), RETRY_DELAY_MS);
        } else {
            Log.d(TAG, "达到最大重试次数（网络/解析错误），停止轮询，订单号: " + orderNo);
            // Depends only on the last query's outcome; earlier unpaid results do not change which
            // callback fires.
            callback.onError("查询超时，请稍后查看订单状态");
        }
    }

    private static void requery(Context context, String orderNo, String payType,
                                AtomicInteger retryCount, Handler handler,
                                StatusCallback callback) {
        queryStatus(context, orderNo, payType, retryCount, handler, callback);
    }

    private static void requeryAfterCheck(Context context, String orderNo, String payType,
                                          AtomicInteger retryCount, Handler handler,
                                          StatusCallback callback) {
        requery(context, orderNo, payType, retryCount, handler, callback);
    }
}
