// Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory) and the
// API it makes, in place of the WeChat client's sign-in and pay services. WeChat counts as installed.
// sendReq(SendAuth.Req) starts the app's own <package>.wxapi.WXEntryActivity with the response in the
// Intent's extras, as WeChat does; handleIntent there hands it to onResp: errCode 0 and a code
// "wx-user.<n>" (n counts up; the backend replacement takes every such code as the same user).
// sendReq(PayReq) comes back the same way to <package>.wxapi.WXPayEntryActivity.
// Billing: answers unpaid unless a test's own call sets it: the pay response is user-cancelled (-2)
// until a test calls WXAPIFactory.setPayPaid(true) (then 0, paid). A test may also make sign-in answer
// another errCode with setAuthErrCode(BaseResp.ErrCode.ERR_USER_CANCEL, or any error code); default 0.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicInteger;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxstub.type";
    private static final String EXTRA_ERR_CODE = "wxstub.errCode";
    private static final String EXTRA_CODE = "wxstub.code";
    private static final AtomicInteger authCount = new AtomicInteger();
    private static volatile boolean payPaid;
    private static volatile int authErrCode = BaseResp.ErrCode.ERR_OK;

    private WXAPIFactory() {
    }

    /** Test setter: true makes a pay request answer paid (errCode 0); default false, user-cancelled. */
    public static void setPayPaid(boolean paid) {
        payPaid = paid;
    }

    /** Test setter: the errCode a sign-in answers with; default BaseResp.ErrCode.ERR_OK. */
    public static void setAuthErrCode(int errCode) {
        authErrCode = errCode;
    }

    /**
     * checkSignature is ignored here, while the WeChat SDK uses it to decide whether signatures
     * are checked.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext();
        return new Api(app != null ? app : context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            appId = id;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            Intent intent = new Intent();
            String entry;
            if (req instanceof SendAuth.Req) {
                if (TextUtils.isEmpty(((SendAuth.Req) req).scope)) {
                    return false;
                }
                int errCode = authErrCode;
                entry = ".wxapi.WXEntryActivity";
                intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH).putExtra(EXTRA_ERR_CODE, errCode);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    intent.putExtra(EXTRA_CODE, "wx-user." + authCount.incrementAndGet());
                }
            } else if (req instanceof PayReq) {
                // A PayReq goes through with any fields, even empty ones, while the WeChat SDK's
                // sendReq returns false when the request's checkArgs finds a required field empty.
                entry = ".wxapi.WXPayEntryActivity";
                intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(EXTRA_ERR_CODE,
                        payPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            String pkg = context.getPackageName();
            intent.setClassName(pkg, pkg + entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new PayResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
