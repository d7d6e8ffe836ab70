/*
 * Both the constructor and getBytes clone, so edits made outside never reach the stored bytes.
 */
package keys;

/** Key bytes, kept as a private copy. */
public class KeyTag {
    private final byte[] bytes;

    public KeyTag(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
