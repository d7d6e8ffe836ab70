// Stand-in for the WeChat open SDK's command types (com.tencent.mm.opensdk.constants.ConstantsAPI):
// the type of a sign-in response and of a WeChat Pay response.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
