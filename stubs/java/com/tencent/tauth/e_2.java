// Stand-in for the QQ open SDK's UI error, under the shortened name QqLoginManager uses
// (com.tencent.tauth.e_2): b is the error message.
package com.tencent.tauth;

public class e_2 {
    public final String b;

    public e_2(String b) {
        this.b = b;
    }
}
