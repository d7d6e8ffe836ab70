// Stand-in for the Alipay SDK's cashier (com.alipay.sdk.app.PayTask), in place of the Alipay client.
// Billing: answers unpaid unless a test's own call sets it. payV2 answers what payment.AliPayManager
// reads, resultStatus and memo: "6001" (user cancelled) until a test calls PayTask.setPaid(true),
// then "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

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
        // Only resultStatus and memo are set; the Alipay SDK's payV2 map also carries a result
        // string.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }
}
