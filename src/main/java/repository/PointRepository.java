/*
 * Issues the points-centre requests. Each public method builds a Retrofit call from PointApi with
 * the app key and hands it to run. run passes the call to ApiExecutor.enqueueWithRetry and
 * forwards the outcome to the caller's untyped PointCallback. The app key is read once, in the
 * constructor, and reused for every call. The string given with each call is that endpoint's path.
 */
package repository;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.point.api.PointApi;
import com.alneza.barcode.point.model.AdRewardRequest;
import com.alneza.barcode.point.model.ExchangeRequest;

import api.ApiClient;
import app.config.AppConfigManager;
import retrofit2.Call;

/**
 * Points centre calls over PointApi. Each answer reaches the callback once, on the main thread,
 * through ApiExecutor: the response's data on success, else the server's or the network's message.
 */
public class PointRepository {

    public interface PointCallback {
        void onSuccess(Object result);

        void onFailure(String msg);
    }

    private final PointApi api;
    private final String appKey;

    public PointRepository(Context context) {
        api = ApiClient.getInstance(context).getPointApi();
        AppConfigManager config = AppConfigManager.getInstance(context);
        // The config is loaded before the app info is read, so the key is in place for every later
        // request. If no info is available, the key stays null and every request is built with
        // null.
        config.loadConfig();
        AppInfo info = config.getAppInfo();
        appKey = info != null ? info.getAppKey() : null;
    }

    public void loadPointCenter(PointCallback callback) {
        run(api.getPointCenterData(appKey), callback, "/api/app/point/center/data");
    }

    public void loadExchangeRecords(PointCallback callback) {
        run(api.getExchangeRecords(appKey), callback, "/api/app/point/exchange/records");
    }

    public void loadPointLogs(PointCallback callback) {
        run(api.getPointLogs(appKey), callback, "/api/app/point/user/logs");
    }

    public void rewardByAd(Long adConfigId, String adId, PointCallback callback) {
        run(api.rewardByAd(appKey, new AdRewardRequest(adConfigId, adId)), callback, "/api/app/point/ad/reward");
    }

    public void exchange(long itemId, PointCallback callback) {
        run(api.exchange(appKey, new ExchangeRequest(itemId)), callback, "/api/app/point/exchange");
    }

    /**
     * Generic over the response type, so one adapter serves every endpoint; the typed data is
     * passed on as Object.
     */
    private static <T> void run(Call<AppResult<T>> call, PointCallback callback, String url) {
        ApiExecutor.enqueueWithRetry(call, new ApiExecutor.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        }, url);
    }
}
