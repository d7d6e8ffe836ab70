/*
 * Acts as an OkHttp EventListener. callFailed records the last failed GET and posts at most one
 * error dialog, while callEnd and reset re-arm that dialog. retry replays the recorded GET and
 * then runs every Runnable stored through keep. The singleton's dialog flag and failed call are
 * shared between OkHttp threads and the main thread.
 */
package network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.alneza.barcode.ui.activity.NetworkErrorDialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.Response;

/**
 * Listens to the API client's calls. When one fails for want of a network it opens
 * NetworkErrorDialogActivity, once until reset() or until a call gets an answer again, and keeps
 * the last failed GET. The dialog's retry sends that GET again to see whether the server answers;
 * once it does, the calls that ApiExecutor kept are sent again for the callers that made them.
 * As in ApiExecutor, only GET requests are ever sent again.
 */
public class NetworkRetryManager extends EventListener {

    public interface RetryCallback {
        void onResult(boolean success, String message);
    }

    /**
     * Created lazily under getInstance's class lock, holding the first caller's application
     * context.
     */
    private static NetworkRetryManager instance;
    /** Calls that failed for want of a network, each sending itself again for its caller. */
    private static final List<Runnable> kept = new ArrayList<>();

    private final Context context;
    /**
     * Written on OkHttp threads and read in retry, hence volatile; only GET calls are stored here.
     */
    private volatile Call failedCall;
    /**
     * Set only on the main thread inside the posted task, but cleared from any thread.
     */
    private volatile boolean dialogRequested;

    private NetworkRetryManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkRetryManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRetryManager(context);
        }
        return instance;
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        // Cancelled calls never store a call or open the dialog.
        if (call.isCanceled()) {
            return;
        }
        // Failed non-GET calls still open the dialog but aren't stored, so retry never repeats
        // them.
        if ("GET".equalsIgnoreCase(call.request().method())) {
            failedCall = call;
        }
        // Posting to the main looper makes the check-and-set run on one thread, so two failures in
        // a row open only one dialog.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialogRequested) {
                return;
            }
            dialogRequested = true;
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context.
            context.startActivity(new Intent(context, NetworkErrorDialogActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("error_message", "网络异常：" + ioe.getMessage()));
        });
    }

    @Override
    public void callEnd(@NonNull Call call) {
        // Any call that completes re-arms the dialog for the next failure.
        dialogRequested = false;
    }

    /** Lets the next network failure open the dialog again. */
    public void reset() {
        dialogRequested = false;
    }

    /** Keeps a call that failed for want of a network until the dialog's retry reaches the server. */
    public static void keep(Runnable resend) {
        synchronized (kept) {
            kept.add(resend);
        }
    }

    /**
     * Sends the last failed GET again; once the server answers, the kept calls go out again too.
     * With no failed GET there is nothing to repeat.
     */
    public void retry(RetryCallback callback) {
        Call call = failedCall;
        // With no stored GET the result is reported as success, and the kept calls are not sent.
        if (call == null) {
            callback.onResult(true, null);
            return;
        }
        // clone gives a fresh Call, because an OkHttp Call can be executed only once.
        call.clone().enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                response.close();
                // Cleared only if no newer failure replaced the stored call in the meantime.
                if (failedCall == call) {
                    failedCall = null;
                }
                List<Runnable> resend;
                // The list is copied and cleared under the lock, then run outside it, so resends
                // that fail and call keep again land in a fresh list.
                synchronized (kept) {
                    resend = new ArrayList<>(kept);
                    kept.clear();
                }
                for (Runnable send : resend) {
                    send.run();
                }
                // Any HTTP answer releases the kept calls, but success means 2xx only; e.g. a 503
                // still sends them and reports false with HTTP 503.
                callback.onResult(response.isSuccessful(), "HTTP " + response.code());
            }

            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                // On failure the kept calls stay for the next retry; both callbacks run on
                // OkHttp's dispatcher thread.
                callback.onResult(false, e.getMessage());
            }
        });
    }
}
