/*
 * Receives the WeChat SDK's callback for a login authorization and relays the result to
 * WxLoginManager. onCreate looks up the WeChat app id from the loaded config, builds the SDK
 * handle and hands it the launching intent. The SDK answers by calling onReq or onResp, and each
 * of those handlers ends with finish().
 */
package com.alneza.barcode.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alneza.barcode.common.model.AppInfo;

import app.config.AppConfigManager;
import app.login.WxLoginManager;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    
    private IWXAPI wxApi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 创建微信API实例
        AppConfigManager configManager = AppConfigManager.getInstance(this);
        configManager.loadConfig(); // 确保配置已加载
        AppInfo appInfo = configManager.getAppInfo();
        // Walks the config chain with null checks, so a missing login or WeChat section yields a
        // null app id instead of an exception, and the activity closes.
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
    public void onReq(BaseReq req) {
        // 不需要处理微信请求
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The error code and message are forwarded for any response type, but the code is filled
        // in only for a SendAuth response; for anything else WxLoginManager receives null.
        int errCode = resp.errCode;
        String code = null;
        
        // 处理授权登录回调
        if (resp.getType() == com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDAUTH
                && resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            code = authResp.code;
        }
        
        // 通知登录管理器处理授权结果
        WxLoginManager.onAuthResponse(errCode, code, resp.errStr);
        
        finish();
    }
}
