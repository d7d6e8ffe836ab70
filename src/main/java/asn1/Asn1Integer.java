/*
 * A DER INTEGER stored as a BigInteger. The parser builds it from the contents bytes through the
 * package-private constructor.
 */
package asn1;

import java.math.BigInteger;

public class Asn1Integer extends Asn1Primitive {
    private final BigInteger value;

    public Asn1Integer(long value) {
        this(BigInteger.valueOf(value));
    }

    Asn1Integer(BigInteger value) {
        this.value = value;
    }

    /** Throws ArithmeticException when the value does not fit an int. */
    public int intValue() {
        return value.intValueExact();
    }

    @Override
    int tag() {
        return 0x02;
    }

    @Override
    byte[] contents() {
        // Gives the minimal two's-complement bytes; e.g. 128 gives 00 80, so the value stays
        // positive.
        return value.toByteArray();
    }
}
