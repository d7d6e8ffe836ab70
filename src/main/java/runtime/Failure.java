/*
 * Wraps the throwable of a failed computation. createFailure returns it as Object so that it can
 * occupy a result slot.
 */
package runtime;

/** The result of a computation that ended with an error. */
public final class Failure {
    public final Throwable exception;

    private Failure(Throwable exception) {
        this.exception = exception;
    }

    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }
}
