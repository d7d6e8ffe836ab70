/*
 * Wraps the feedback endpoints. Each public method builds a Retrofit call from the shared
 * FeedbackApi, adds the app key that was read once at construction, and passes the call to
 * ApiExecutor.enqueueWithRetry together with the matching endpoint path. Submit and list hand
 * their typed results to the Object-typed FeedbackCallback through relay. Detail passes its
 * callback straight through.
 */
package api;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.feedback.api.FeedbackApi;
import com.alneza.barcode.feedback.model.Feedback;
import com.alneza.barcode.feedback.model.FeedbackCreateRequest;

import app.config.AppConfigManager;

/**
 * 反馈服务：提交反馈、分页查询我的反馈、查询反馈详情，结果在主线程回调。
 */
public class FeedbackService {

    private final FeedbackApi api;
    /**
     * Read from the asset config at construction. It is null when the config is missing or
     * unreadable, and is then sent as null on every call.
     */
    private final String appKey;

    public interface Callback<T> extends ApiExecutor.Callback<T> {
    }

    /**
     * onSuccess receives the new feedback id (Long) after submit and a TableDataInfo after a list.
     */
    public interface FeedbackCallback extends Callback<Object> {
    }

    public FeedbackService(Context context) {
        api = ApiClient.getInstance(context).getFeedbackApi();
        AppConfigManager configManager = AppConfigManager.getInstance(context);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        appKey = appInfo != null ? appInfo.getAppKey() : null;
    }

    public void submit(FeedbackCreateRequest request, FeedbackCallback callback) {
        ApiExecutor.enqueueWithRetry(api.createFeedback(appKey, request), relay(callback), "/api/app/feedback");
    }

    public void listFeedbacks(int pageNum, int pageSize, Integer feedbackType, Integer status, FeedbackCallback callback) {
        ApiExecutor.enqueueWithRetry(api.getFeedbackList(appKey, pageNum, pageSize, feedbackType, status),
                relay(callback), "/api/app/feedback/page");
    }

    public void getFeedbackDetail(Long id, Callback<Feedback> callback) {
        // No relay is needed here, because Callback<Feedback> already is an
        // ApiExecutor.Callback<Feedback>. A null id appears as "null" in the path string.
        ApiExecutor.enqueueWithRetry(api.getFeedbackDetail(appKey, id), callback, "/api/app/feedback/" + id);
    }

    /**
     * Bridges any result type to the Object-typed callback, so one FeedbackCallback serves both
     * the Long id and the page result.
     */
    private static <T> ApiExecutor.Callback<T> relay(FeedbackCallback callback) {
        return new ApiExecutor.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        };
    }
}
