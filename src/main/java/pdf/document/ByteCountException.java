/*
 * Pairs a byte count with its Source; the constructor throws IllegalArgumentException for a
 * negative count, so a stored count is never below zero.
 */
package pdf.document;

import core.SourcedObject;
import source.Source;

public class ByteCountException extends SourcedObject {
    private final long bytes;

    public ByteCountException(long bytes, Source source) {
        super(source);
        if (bytes < 0L) {
            throw new IllegalArgumentException("Amount of bytes in the PDF document cannot be less than zero");
        } else {
            this.bytes = bytes;
        }
    }
}
