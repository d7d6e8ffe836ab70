/*
 * Its single abstract method lets lambdas stand in as continuations.
 */
package coroutine2;

/**
 * Where a computation goes on once a result is there: the value, or a runtime.Failure.
 */
public interface Continuation {
    void resumeWith(Object result);
}
