// Stand-in for the WeChat open SDK's pay response (com.tencent.mm.opensdk.modelpay.PayResp): what the
// app's WXPayEntryActivity receives. Billing: answers unpaid unless a test's own call sets it
// (WXAPIFactory.setPayPaid(true)).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
