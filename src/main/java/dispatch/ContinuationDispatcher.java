/*
 * Resumes continuations on the calling thread, after dispatch has chosen which cancellation
 * handler to forward.
 */
package dispatch;

import coroutine2.Continuation;

import kotlin.jvm.functions.Function1;

public final class ContinuationDispatcher {

    private ContinuationDispatcher() {
    }

    /** Bit 2 of the mask selects the default (null) cancellation handler. */
    public static void dispatch(Continuation continuation, Object result, Function1 onCancellation, int mask, Object marker) {
        // Example: mask 3 has the 2 bit set, so null is forwarded; mask 1 forwards onCancellation
        // unchanged.
        dispatchWithHandler(continuation, result, (mask & 2) != 0 ? null : onCancellation);
    }

    /**
     * Resumes the continuation with the result. A continuation with no dispatcher and no job
     * can't be cancelled, so the handler is never called here.
     */
    public static void dispatchWithHandler(Continuation continuation, Object result, Function1 onCancellation) {
        continuation.resumeWith(result);
    }
}
