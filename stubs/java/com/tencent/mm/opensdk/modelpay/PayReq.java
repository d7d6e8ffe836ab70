// Stand-in for the WeChat open SDK's pay request (com.tencent.mm.opensdk.modelpay.PayReq): the fields
// the app fills from the backend's pay parameters. Billing: answers unpaid unless a test's own call
// sets it (WXAPIFactory.setPayPaid(true)).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
