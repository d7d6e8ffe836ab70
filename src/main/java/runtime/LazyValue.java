/*
 * The accessor that LazyImpl implements; it returns the value as Object.
 */
package runtime;

/** A value computed on first use. */
public interface LazyValue {
    Object getValue();
}
