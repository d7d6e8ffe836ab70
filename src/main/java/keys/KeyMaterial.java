/*
 * Copies on the way in and on the way out, so no caller ever holds the stored array.
 */
package keys;

/** Key bytes, kept as a private copy. */
public class KeyMaterial {
    private final byte[] bytes;

    public KeyMaterial(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
