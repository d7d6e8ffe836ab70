/*
 * Copies the bytes on construction and on every getBytes call.
 */
package keys;

/** Key bytes, kept as a private copy. */
public class KeyBlock {
    private final byte[] bytes;

    public KeyBlock(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public KeyBlock(KeyBlock other) {
        // Clones the other instance's array, so the two never share storage.
        this(other.bytes);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
