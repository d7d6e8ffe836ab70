/*
 * Uses double-checked lazy initialization. Once the value is set, a volatile read answers without
 * locking. The UNSET sentinel tells "not computed yet" apart from a computed null.
 */
package runtime;

import kotlin.jvm.functions.Function0;

/**
 * Runs the initializer once, on the first getValue, under a lock; later calls return its result.
 */
public final class LazyImpl implements LazyValue {
    private static final Object UNSET = new Object();

    private Function0<?> initializer;
    private volatile Object value = UNSET;

    private LazyImpl(Function0<?> initializer) {
        this.initializer = initializer;
    }

    public static LazyValue create(Function0<?> initializer) {
        return new LazyImpl(initializer);
    }

    @Override
    public Object getValue() {
        Object v = value;
        if (v != UNSET) {
            return v;
        }
        synchronized (this) {
            if (value == UNSET) {
                value = initializer.invoke();
                // Dropping the initializer after its one use frees whatever it captured; later
                // calls never reach it.
                initializer = null;
            }
            return value;
        }
    }
}
