/*
 * A single static check, callable with any Context, that returns true only when both identity
 * tests pass.
 */
package guard;

import android.content.Context;

import com.alneza.barcode.BarcodeApplication;

/**
 * 应用自校验：同步检查当前运行的是否为本应用本身。
 * 包名须为 com.alneza.barcode，且 Application 对象须是本应用的 BarcodeApplication。
 * 不需要密钥、不访问服务器，也没有任何开关可以关闭它。
 */
public final class AppGuard {

    private static final String PACKAGE_NAME = "com.alneza.barcode";

    private AppGuard() {
    }

    public static boolean check(Context context) {
        // A null context yields false instead of throwing.
        if (context == null || !PACKAGE_NAME.equals(context.getPackageName())) {
            return false;
        }
        Context app = context.getApplicationContext();
        // The class comparison is exact, so a subclass of BarcodeApplication fails, and so does a
        // null application context.
        return app != null && app.getClass() == BarcodeApplication.class;
    }
}
