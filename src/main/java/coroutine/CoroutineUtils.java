package coroutine;

import coroutine2.Continuation;

import dispatch.ContinuationDispatcher;

import intrinsics.CoroutineIntrinsics;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import runtime.Failure;
import runtime.Result;
import runtime.Unit;

/**
 * Helpers that start coroutines through the cancellable dispatch path.
 */
public abstract class CoroutineUtils {

    // Resumes the completion with the failure, then rethrows the original error.
    private static void resumeWithFailure(Continuation completion, Throwable e) {
        // The completion is told about the failure before the error reaches the caller.
        completion.resumeWith(Result.wrap(Failure.createFailure(e)));
        // The outer throw is never reached because sneakyThrow always throws. It only marks that
        // this path ends here.
        throw CoroutineUtils.<RuntimeException>sneakyThrow(e);
    }

    /**
     * Dispatches the intercepted continuation with Unit.
     * If that fails, the completion is resumed with the error and the error is rethrown.
     */
    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            Continuation intercepted = CoroutineIntrinsics.intercepted(continuation);
            ContinuationDispatcher.dispatch(intercepted, Result.wrap(Unit.INSTANCE), null, 2, null);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    /**
     * Creates a coroutine from the block and receiver and dispatches it with Unit,
     * passing the cancellation handler along.
     * If that fails, the completion is resumed with the error and the error is rethrown.
     */
    public static final void startCoroutineNow(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutineUnintercepted(block, receiver, completion));
            ContinuationDispatcher.dispatchWithHandler(intercepted, Result.wrap(Unit.INSTANCE), onCancellation);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    // Bit 4 of the mask selects the default (null) cancellation handler.
    public static void startCoroutineNowWithDefaults(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Only bit 4 is read; every other mask bit has no effect.
        startCoroutineNow(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    /**
     * The unchecked generic cast lets a checked Throwable pass without a throws clause. The
     * original object is rethrown without being wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
