/*
 * A NullPointerException subtype that can be built with or without a message.
 */
package runtime;

public class NullValueException extends NullPointerException {
    public NullValueException(String message) {
        super(message);
    }

    public NullValueException() {
        super();
    }
}
