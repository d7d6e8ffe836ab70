/*
 * wrap returns its argument unchanged, so a success needs no wrapper object.
 */
package runtime;

/**
 * A result is carried as a plain object: the value itself, or a {@link Failure} for an error.
 */
public final class Result {

    private Result() {
    }

    public static Object wrap(Object value) {
        return value;
    }
}
