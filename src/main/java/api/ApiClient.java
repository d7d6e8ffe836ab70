/*
 * Builds the shared Retrofit stack for the app's service modules and hands out their interfaces.
 * getInstance creates the single instance on its first call, using the application context. The
 * constructor loads the app configuration and takes the server base URL and API secret from it. It
 * throws IllegalStateException if the config, its server block or either value is missing or
 * empty. It then builds an OkHttp client with 30-second timeouts, a network event listener and a
 * chain of header, signing and default interceptors. That client goes into one Retrofit object
 * with a Gson converter, and every service interface is created from it.
 */
package api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alneza.barcode.auth.api.AuthApi;
import com.alneza.barcode.common.model.AppInfo;
import com.alneza.barcode.feedback.api.FeedbackApi;
import com.alneza.barcode.payment.api.PaymentApi;
import com.alneza.barcode.point.api.PointApi;
import com.alneza.barcode.vip.api.VipApi;

import app.config.AppConfigManager;

import interceptor.AppHeaderInterceptor;
import interceptor.DefaultInterceptor;
import interceptor.SigningInterceptor;

import network.NetworkRetryManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API客户端管理类
 */
public class ApiClient {
    /**
     * Set by getInstance under the class lock. If the constructor throws, this stays null, so the
     * next call tries again.
     */
    private static ApiClient instance;

    /**
     * Read from server.baseUrl in the app config; it must be non-empty or construction fails.
     */
    private String baseUrl;
    /**
     * Given to the signing interceptor; construction fails if it is null or empty.
     */
    private String apiSecret;

    private AuthApi authApi;

    private VipApi vipApi;

    private PaymentApi paymentApi;

    // 积分模块服务
    private PointApi pointApi;

    // 反馈模块服务
    private FeedbackApi feedbackApi;

    /**
     * Every service interface is created from this one object, so all of them share the same
     * client, timeouts and interceptor chain.
     */
    private Retrofit retrofit;

    private ApiClient(Context context) {
        android.util.Log.d("ApiClient", "开始初始化ApiClient...");
        
        // 从配置文件读取baseUrl和apiSecret
        AppConfigManager configManager = AppConfigManager.getInstance(context);
        android.util.Log.d("ApiClient", "获取AppConfigManager实例成功");
        
        // 确保配置已加载
        configManager.loadConfig();
        android.util.Log.d("ApiClient", "调用loadConfig()完成");
        
        AppInfo appInfo = configManager.getAppInfo();
        android.util.Log.d("ApiClient", "获取appInfo: " + (appInfo != null ? "成功" : "null"));
        
        if (appInfo == null) {
            android.util.Log.e("ApiClient", "appInfo为null，配置加载失败");
            throw new IllegalStateException("应用配置未加载或服务器配置缺失，请检查app_config.json");
        }
        
        // This check throws the same message as the one before it. It also logs appKey and appId,
        // which shows that the config itself was read.
        if (appInfo.getServer() == null) {
            android.util.Log.e("ApiClient", "appInfo.getServer()为null");
            android.util.Log.e("ApiClient", "appInfo详情: appKey=" + appInfo.getAppKey() + ", appId=" + appInfo.getAppId());
            throw new IllegalStateException("应用配置未加载或服务器配置缺失，请检查app_config.json");
        }
        
        AppInfo.ServerConfig serverConfig = appInfo.getServer();
        baseUrl = serverConfig.getBaseUrl();
        apiSecret = serverConfig.getApiSecret();
        
        android.util.Log.d("ApiClient", "baseUrl: " + (baseUrl != null ? baseUrl : "null"));
        android.util.Log.d("ApiClient", "apiSecret: " + (apiSecret != null ? "已设置" : "null"));

        // These checks run after the logging above, so logcat already shows which value was
        // absent. An empty string fails the same way as null.
        if (baseUrl == null || baseUrl.isEmpty()) {
            android.util.Log.e("ApiClient", "baseUrl为空或null");
            throw new IllegalStateException("服务器地址未配置，请检查app_config.json中的server.baseUrl");
        }
        if (apiSecret == null || apiSecret.isEmpty()) {
            android.util.Log.e("ApiClient", "apiSecret为空或null");
            throw new IllegalStateException("API密钥未配置，请检查app_config.json中的server.apiSecret");
        }
        
        android.util.Log.i("ApiClient", "ApiClient初始化成功，baseUrl: " + baseUrl);

        // 创建Gson转换器
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // 创建OkHttp客户端
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // A call that fails for want of a network opens the network error dialog.
        httpClientBuilder.eventListener(NetworkRetryManager.getInstance(context));

        // 添加请求头拦截器
        httpClientBuilder.addInterceptor(new DeviceInfoInterceptor(context));
        // OkHttp runs application interceptors in the order they were added. Headers set by the
        // interceptors added before SigningInterceptor are therefore already on the request when
        // it runs.
        httpClientBuilder.addInterceptor(new AppHeaderInterceptor(context));
        httpClientBuilder.addInterceptor(new SigningInterceptor(apiSecret));
        httpClientBuilder.addInterceptor(new DeviceInfoInterceptor(context));
        httpClientBuilder.addInterceptor(new DefaultInterceptor());

        // 创建Retrofit实例
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // 创建API接口实例
        authApi = retrofit.create(AuthApi.class);
        vipApi = retrofit.create(VipApi.class);

        paymentApi = retrofit.create(PaymentApi.class);

        pointApi = retrofit.create(PointApi.class);

        feedbackApi = retrofit.create(FeedbackApi.class);
    }

    /**
     * synchronized makes the null check and the construction atomic, so concurrent first calls
     * build only one client. Once the instance exists, the Context argument is ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    public AuthApi getAuthApi() {
        return authApi;
    }



    public FeedbackApi getFeedbackApi() {
        return feedbackApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    public PointApi getPointApi() {
        return pointApi;
    }



    public VipApi getVipApi() {
        return vipApi;
    }
}
