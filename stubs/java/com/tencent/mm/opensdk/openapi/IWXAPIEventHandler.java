// Stand-in for the WeChat open SDK's entry-point handler (com.tencent.mm.opensdk.openapi
// .IWXAPIEventHandler), implemented by the app's wxapi entry activities.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
