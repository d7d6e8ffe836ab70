package runtime;

/** Base of the lazy-value factories. */
public abstract class LazyBase {
}
