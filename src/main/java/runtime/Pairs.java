/*
 * Builds a Pair from two values, keeping them in argument order.
 */
package runtime;

public abstract class Pairs {
    public static final Pair to(Object obj, Object that) {
        return new Pair(obj, that);
    }
}
