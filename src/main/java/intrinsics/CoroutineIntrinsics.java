/*
 * Runs suspend blocks over the local Continuation type. The lambda from
 * createCoroutineUnintercepted waits for its first resume and then starts the block, routing its
 * outcome to completion.
 */
package intrinsics;

import coroutine2.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import runtime.Failure;
import runtime.Result;

public final class CoroutineIntrinsics {

    private CoroutineIntrinsics() {
    }

    /** No interceptor is installed, so the continuation runs where it is resumed. */
    public static Continuation intercepted(Continuation continuation) {
        // Returns the same object; no wrapping happens.
        return continuation;
    }

    /**
     * A coroutine that, when resumed, runs block(receiver, completion) and hands its result, or
     * its error, to the completion. A block that returns COROUTINE_SUSPENDED resumes the
     * completion itself later.
     */
    public static Continuation createCoroutineUnintercepted(Function2 block, Object receiver, Continuation completion) {
        return result -> {
            // A Failure resume skips the block and passes the failure straight to completion.
            if (result instanceof Failure) {
                completion.resumeWith(result);
                return;
            }
            Object outcome;
            try {
                // completion itself is the block's continuation, so a block that suspends resumes
                // it directly.
                outcome = block.invoke(receiver, completion);
            } catch (Throwable e) {
                outcome = Failure.createFailure(e);
            }
            // COROUTINE_SUSPENDED is matched by identity; any other outcome, including a caught
            // Failure, goes through Result.wrap to completion.
            if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                completion.resumeWith(Result.wrap(outcome));
            }
        };
    }
}
