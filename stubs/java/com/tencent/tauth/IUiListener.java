// Stand-in for the QQ open SDK's UI listener com.tencent.tauth.IUiListener: onComplete gets the JSON
// response.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
