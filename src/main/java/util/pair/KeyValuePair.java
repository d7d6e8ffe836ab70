/*
 * Pairs a long key with an object value, both fixed at construction and exposed by getters.
 */
package util.pair;

public class KeyValuePair {
    private final Object value;

    private final long key;

    public KeyValuePair(long key, Object value) {
        this.key = key;
        this.value = value;
    }

    public long getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
