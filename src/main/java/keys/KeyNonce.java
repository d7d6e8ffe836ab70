/*
 * Stores a clone of the bytes and returns a new clone on each read.
 */
package keys;

/**
 * Key bytes made for a key material. Only the bytes are kept: the records that hold both
 * pair them again with their material when read.
 */
public class KeyNonce {
    private final byte[] bytes;

    public KeyNonce(KeyMaterial material, byte[] bytes) {
        // bytes must be non-null, or clone throws NullPointerException.
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
