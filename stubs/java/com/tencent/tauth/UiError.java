// Stand-in for the QQ open SDK's UI error com.tencent.tauth.UiError: its message.
package com.tencent.tauth;

public class UiError {
    /**
     * Only the message here; the QQ SDK's UiError also carries errorCode and errorDetail.
     */
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
