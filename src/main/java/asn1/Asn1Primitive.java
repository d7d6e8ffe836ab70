/*
 * Shared base of the DER element types. Each subclass supplies its tag and contents, and encode
 * prefixes those with the length. parse and read rebuild the matching subclass from bytes,
 * recursing into sequences.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * One DER element: a tag, a definite length and the contents.
 */
public abstract class Asn1Primitive extends Asn1Object {

    abstract int tag();

    abstract byte[] contents();

    @Override
    public final Asn1Primitive toASN1Primitive() {
        return this;
    }

    final byte[] encode() {
        byte[] body = contents();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag());
        // Lengths under 128 use the short form. Longer ones use 0x80 plus the count of length
        // bytes, then the length big-endian. Example: a 300-byte body gives 82 01 2C.
        if (body.length < 0x80) {
            out.write(body.length);
        } else {
            int n = 0;
            for (int len = body.length; len > 0; len >>>= 8) {
                n++;
            }
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                // write keeps only the low 8 bits, so each shift picks out one byte of the length.
                out.write(body.length >>> (8 * i));
            }
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Parses exactly one DER element that fills the whole array. */
    static Asn1Primitive parse(byte[] der) {
        // A one-element array lets read advance the caller's position through its recursive calls.
        int[] pos = {0};
        Asn1Primitive p = read(der, pos, der.length);
        if (pos[0] != der.length) {
            throw new IllegalArgumentException("extra bytes after DER element");
        }
        return p;
    }

    static Asn1Primitive read(byte[] b, int[] pos, int end) {
        if (end - pos[0] < 2) {
            throw new IllegalArgumentException("truncated DER element");
        }
        int tag = b[pos[0]++] & 0xFF;
        int len = b[pos[0]++] & 0xFF;
        // Long-form lengths of one to four bytes are accepted. 0x80 and any longer form are
        // rejected below.
        if (len > 0x80 && len <= 0x84) {
            int n = len & 0x7F;
            len = 0;
            for (int i = 0; i < n; i++) {
                if (pos[0] >= end) {
                    throw new IllegalArgumentException("truncated DER length");
                }
                len = (len << 8) | (b[pos[0]++] & 0xFF);
            }
        } else if (len >= 0x80) {
            throw new IllegalArgumentException("not a DER length");
        }
        // A four-byte length can wrap to a negative int; this check catches that as well as any
        // length running past end.
        if (len < 0 || len > end - pos[0]) {
            throw new IllegalArgumentException("truncated DER element");
        }
        int start = pos[0];
        byte[] body = Arrays.copyOfRange(b, start, start + len);
        pos[0] = start + len;
        switch (tag) {
            case 0x02:
                return new Asn1Integer(new BigInteger(body));
            case 0x04:
                return new DerOctetString(body);
            case 0x06:
                return ObjectIdentifier.fromContents(body);
            case 0x30:
                Asn1Vector v = new Asn1Vector();
                int[] inner = {start};
                // Children are read against the sequence's own end, so a child that runs past it
                // throws instead of reading into the next element.
                while (inner[0] < start + len) {
                    v.add(read(b, inner, start + len));
                }
                return new DerSequence(v);
            default:
                throw new IllegalArgumentException("unsupported DER tag " + tag);
        }
    }
}
