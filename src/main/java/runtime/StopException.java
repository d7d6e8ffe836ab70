/*
 * An unchecked exception that carries no message or other state of its own.
 */
package runtime;

public final class StopException extends RuntimeException {
}
