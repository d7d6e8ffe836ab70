// Stand-in for the QQ open SDK's UI listener, under the shortened name QqLoginManager uses
// (com.tencent.tauth.c): b = complete (the JSON response), a = error, onCancel.
package com.tencent.tauth;

public interface c {
    void b(Object response);

    void a(e_2 error);

    void onCancel();
}
