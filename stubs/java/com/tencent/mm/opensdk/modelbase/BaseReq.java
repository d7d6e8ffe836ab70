// Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk.modelbase.BaseReq): what
// IWXAPI.sendReq takes (a SendAuth.Req or a PayReq).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
