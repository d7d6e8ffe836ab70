/*
 * Starts a WeChat sign-in. It reads the WeChat app id from config, creates and registers the SDK
 * client, checks that the client app is installed and sends an auth request. The result does not
 * come back to this object directly: some other component must call the static onAuthResponse.
 * That method forwards to the manager held in the static instance field, which is the most
 * recently constructed manager or the one that last called login. The manager then sends the code
 * to AuthService for a backend login. The outcome reaches the callback stored by login.
 */
package app.login;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.common.model.AppInfo;

import app.auth.AuthService;
import app.config.AppConfigManager;

/**
 * 微信登录管理器
 */
public class WxLoginManager {

    public interface WxLoginCallback {
        void onSuccess(LoginResultVO result);
        void onFailure(String message);
    }

    private final Activity activity;
    private final AuthService loginService;
    /**
     * Created once and then only re-registered on later initWxApi calls.
     */
    private IWXAPI wxApi;
    private String appId;
    /**
     * Set by the constructor and by each login, so the newest manager receives the static
     * callback; nothing in this class clears it.
     */
    private static WxLoginManager instance;
    /**
     * Replaced on each login, so both the static callback and the backend reply report to the
     * latest caller.
     */
    private WxLoginCallback callback;

    public WxLoginManager(Activity activity) {
        this.activity = activity;
        this.loginService = new AuthService(activity);
        initWxApi();
        instance = this;
    }

    /**
     * Runs on construction and again at the start of every login. It returns early when the config
     * is missing or disabled, or when the app id is empty. In that case it does not touch wxApi,
     * so a client created by an earlier call stays usable.
     */
    private void initWxApi() {
        Log.d("WxLoginManager", "开始初始化微信API...");
        
        // 从AppConfigManager获取配置
        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        
        Log.d("WxLoginManager", "配置加载完成，appInfo: " + (appInfo != null ? "存在" : "null"));
        
        if (appInfo == null) {
            Log.e("WxLoginManager", "appInfo为null，配置加载失败");
            return;
        }
        
        if (appInfo.getLogin() == null) {
            Log.e("WxLoginManager", "appInfo.getLogin()为null，登录配置不存在");
            return;
        }
        
        if (appInfo.getLogin().getWx() == null) {
            Log.e("WxLoginManager", "appInfo.getLogin().getWx()为null，微信登录配置不存在");
            return;
        }

        AppInfo.WxLoginConfig wxConfig = appInfo.getLogin().getWx();
        Log.d("WxLoginManager", "微信登录配置: enabled=" + wxConfig.isEnabled() + ", appId=" + wxConfig.getAppId());
        
        if (!wxConfig.isEnabled()) {
            Log.w("WxLoginManager", "微信登录未启用");
            return;
        }

        appId = wxConfig.getAppId();
        if (appId != null && !appId.isEmpty()) {
            Log.d("WxLoginManager", "准备创建微信API，AppId: " + appId);
            
            // The first successful run creates the client with signature checking enabled and
            // registers it. Later runs re-register the same client with the app id just read.
            if (wxApi == null) {
                Log.d("WxLoginManager", "创建新的微信API实例");
                wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
                if (wxApi == null) {
                    Log.e("WxLoginManager", "微信API初始化失败，WXAPIFactory.createWXAPI返回null");
                    return;
                }
                boolean registered = wxApi.registerApp(appId);
                Log.d("WxLoginManager", "微信API初始化成功，AppId: " + appId + ", registerApp结果: " + registered);
                boolean isInstalled = wxApi.isWXAppInstalled();
                Log.d("WxLoginManager", "微信是否安装: " + isInstalled);
            } else {
                Log.d("WxLoginManager", "重新注册微信API，AppId: " + appId);
                boolean registered = wxApi.registerApp(appId);
                Log.d("WxLoginManager", "重新注册结果: " + registered);
                boolean isInstalled = wxApi.isWXAppInstalled();
                Log.d("WxLoginManager", "微信是否安装: " + isInstalled);
            }
        } else {
            Log.e("WxLoginManager", "微信AppId为空或null");
        }
    }

    /**
     * 发起微信登录
     */
    public void login(WxLoginCallback callback) {
        Log.i("WxLoginManager", "开始微信登录流程");
        this.callback = callback;
        // Points the static instance at this manager so that onAuthResponse reaches the object
        // that started this attempt.
        instance = this;

        // 确保API已初始化
        initWxApi();

        if (wxApi == null) {
            Log.e("WxLoginManager", "wxApi为null，无法进行微信登录");
            notifyFailure("初始化微信SDK失败");
            return;
        }

        // 检查微信是否安装
        Log.d("WxLoginManager", "检查微信是否安装，当前AppId: " + appId);
        boolean isInstalled = wxApi.isWXAppInstalled();
        Log.d("WxLoginManager", "微信安装检查结果: " + isInstalled);
        
        // Without an installed client the request is never sent, and the attempt ends here with a
        // failure.
        if (!isInstalled) {
            Log.w("WxLoginManager", "微信未安装或无法检测到微信客户端");
            Log.w("WxLoginManager", "提示：请确保设备已安装微信，且微信版本支持登录功能");
            notifyFailure("未安装微信客户端");
            return;
        }

        Log.d("WxLoginManager", "准备发送微信登录请求，scope: snsapi_userinfo");
        
        // 发起微信登录请求
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization; the state is a fixed tag.
        req.scope = "snsapi_userinfo";
        req.state = "app_wx_login";

        boolean sendResult = wxApi.sendReq(req);
        Log.d("WxLoginManager", "发送微信登录请求，结果: " + sendResult);
        
        // A false result ends the attempt. A true result only means the request was handed over;
        // the outcome arrives later through onAuthResponse.
        if (!sendResult) {
            Log.e("WxLoginManager", "调用微信登录失败，sendReq返回false");
            Log.e("WxLoginManager", "可能原因：1.微信未正确注册 2.微信版本过低 3.包名签名不匹配");
            notifyFailure("调用微信登录失败");
        } else {
            Log.i("WxLoginManager", "微信登录请求已发送，等待微信回调");
        }
    }

    /**
     * 处理微信授权回调
     */
    public static void onAuthResponse(int errCode, String code, String errMsg) {
        Log.d("WxLoginManager", "收到微信授权回调，errCode: " + errCode + ", code: " + (code != null ? "已设置" : "null") + ", errMsg: " + errMsg);
        
        WxLoginManager manager = instance;
        if (manager == null) {
            Log.w("WxLoginManager", "WxLoginManager instance is null, ignore auth result");
            return;
        }

        if (errCode == BaseResp.ErrCode.ERR_OK) {
            Log.i("WxLoginManager", "微信授权成功，code: " + (code != null ? "已设置" : "null"));
            manager.handleAuthCode(code);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Log.w("WxLoginManager", "用户取消微信登录");
            manager.notifyFailure("已取消微信登录");
        } else {
            String msg = TextUtils.isEmpty(errMsg) ? "微信登录失败" : errMsg;
            Log.e("WxLoginManager", "微信授权失败，errCode: " + errCode + ", errMsg: " + msg);
            manager.notifyFailure(msg);
        }
    }

    /**
     * A null or empty code fails before any backend call. Otherwise the code and the app key,
     * which is null when the config is missing, go to AuthService.
     */
    private void handleAuthCode(String code) {
        Log.d("WxLoginManager", "处理微信授权响应，code: " + (code != null ? "已设置" : "null"));
        
        if (TextUtils.isEmpty(code)) {
            Log.e("WxLoginManager", "微信授权失败：code为空");
            notifyFailure("微信授权失败：code为空");
            return;
        }

        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        String appKey = appInfo != null ? appInfo.getAppKey() : null;

        Log.d("WxLoginManager", "准备向后端请求登录，appKey: " + (appKey != null ? "已设置" : "null"));

        loginService.handleAuthCode(code, appKey, new AuthService.AuthCallback() {
            @Override
            public void onSuccess(LoginResultVO result) {
                Log.i("WxLoginManager", "微信登录成功");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e("WxLoginManager", "微信登录失败: " + message);
                notifyFailure(message);
            }
        });
    }

    /**
     * Logs the failure even when no callback is set, so a failure before login was called still
     * appears in the log.
     */
    private void notifyFailure(String message) {
        Log.e("WxLoginManager", "通知登录失败: " + message);
        if (callback != null) {
            callback.onFailure(message);
        } else {
            Log.w("WxLoginManager", "callback为null，无法通知失败");
        }
    }
}
