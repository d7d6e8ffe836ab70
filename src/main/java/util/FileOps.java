/*
 * Runs the action at once, on the calling thread, when the activity exists and is not finishing;
 * otherwise the action is dropped.
 */
package util;

import androidx.fragment.app.FragmentActivity;

/**
 * 首页功能入口检查：key 标明入口（"batch_qr"、"batch_bc"），页面仍在时执行 action。
 */
public final class FileOps {

    private FileOps() {
    }

    public static void checkAndRun(FragmentActivity activity, String key, Runnable action) {
        // getActivity() is null once the fragment is detached, e.g. after the press animation.
        if (activity == null || activity.isFinishing()) return;
        action.run();
    }
}
