// Stand-in for the Alipay SDK's cashier (com.alipay.sdk.app.PayTask), in place of the Alipay client.
// Billing: answers unpaid unless a test's own call sets it: payV2 returns resultStatus "6001" (user
// cancelled) with a memo until a test calls PayTask.setPaid(true); then "9000" with a result string
// {"alipay_trade_app_pay_response":{"code":"10000","msg":"Success","out_trade_no":..,"total_amount":..}}
// taken from the order string (key=value&..., or a biz_content JSON). An empty order string is "4000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test setter: true makes payV2 answer paid ("9000"); default false, user cancelled ("6001"). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            return answer(result, "4000", "订单支付失败", "");
        }
        if (!paid) {
            return answer(result, "6001", "用户中途取消", "");
        }
        Uri order = Uri.parse("?" + orderInfo);
        try {
            JSONObject biz = new JSONObject(order.getQueryParameter("biz_content") != null
                    ? order.getQueryParameter("biz_content") : "{}");
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", biz.optString("out_trade_no", order.getQueryParameter("out_trade_no")))
                    .put("total_amount", biz.optString("total_amount", order.getQueryParameter("total_amount")));
            return answer(result, "9000", "", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            return answer(result, "4000", "订单支付失败", "");
        }
    }

    private static Map<String, String> answer(Map<String, String> result, String status, String memo, String info) {
        result.put("resultStatus", status);
        result.put("memo", memo);
        result.put("result", info);
        return result;
    }
}
