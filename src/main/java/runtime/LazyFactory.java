/*
 * Creates a lazily initialized value by delegating to LazyImpl.create with the given initializer.
 */
package runtime;

import kotlin.jvm.functions.Function0;

public abstract class LazyFactory extends LazyBase {
    public static LazyValue create(Function0<?> initializer) {
        return LazyImpl.create(initializer);
    }
}
