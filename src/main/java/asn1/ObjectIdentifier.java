/*
 * Holds an OID as its validated dotted string, which drives equality, hashing and the DER
 * contents. fromContents decodes parsed bytes back into that form, and intern maps equal OIDs onto
 * one pooled instance.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An OID in dotted form, such as 1.2.840.113549.1.1.
 */
public class ObjectIdentifier extends Asn1Primitive {
    private static final ConcurrentHashMap<String, ObjectIdentifier> POOL = new ConcurrentHashMap<>();

    private final String id;

    public ObjectIdentifier(String id) {
        // The -1 limit keeps trailing empty arcs, so "1.2." fails the digit check instead of
        // passing as "1.2".
        String[] arcs = id.split("\\.", -1);
        // Requires at least two arcs, a first arc of 0, 1 or 2, and a second arc of 0 to 39 unless
        // the first arc is 2.
        boolean valid = arcs.length >= 2 && arcs[0].matches("[012]")
                && (arcs[0].equals("2") || arcs[1].matches("[0-9]|[1-3][0-9]"));
        for (String arc : arcs) {
            valid &= arc.matches("[0-9]+");
        }
        if (!valid) {
            throw new IllegalArgumentException("not an OID: " + id);
        }
        this.id = id;
    }

    /** Appends one or more arcs, e.g. "1" or "16.2.46". */
    public ObjectIdentifier branch(String arcs) {
        // The result is a new, validated instance that is not interned.
        return new ObjectIdentifier(id + "." + arcs);
    }

    /** The one shared instance for this OID. */
    public ObjectIdentifier intern() {
        // putIfAbsent returns the earlier instance if one exists; otherwise it stores this one and
        // returns null.
        ObjectIdentifier held = POOL.putIfAbsent(id, this);
        return held == null ? this : held;
    }

    static ObjectIdentifier fromContents(byte[] body) {
        StringBuilder sb = new StringBuilder();
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < body.length; i++) {
            // Each byte adds seven bits, and a set high bit means more bytes follow. Example: 86
            // 48 gives 6 * 128 + 72 = 840.
            value = value.shiftLeft(7).or(BigInteger.valueOf(body[i] & 0x7F));
            if ((body[i] & 0x80) != 0) {
                if (i == body.length - 1) {
                    throw new IllegalArgumentException("truncated OID");
                }
                continue;
            }
            if (sb.length() == 0) {
                // The first subidentifier packs two arcs. Below 80 it is 40 * first + second, so
                // 42 gives "1.2"; at 80 and above the first arc is always 2.
                int first = value.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : value.intValue() / 40;
                sb.append(first).append('.').append(value.subtract(BigInteger.valueOf(first * 40L)));
            } else {
                sb.append('.').append(value);
            }
            value = BigInteger.ZERO;
        }
        return new ObjectIdentifier(sb.toString());
    }

    @Override
    int tag() {
        return 0x06;
    }

    @Override
    byte[] contents() {
        String[] arcs = id.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, new BigInteger(arcs[i]));
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        // Starts at the highest seven-bit group; e.g. 840 writes 86 then 48. Zero skips the loop
        // and writes 00.
        for (int shift = (arc.bitLength() - 1) / 7 * 7; shift > 0; shift -= 7) {
            out.write(0x80 | arc.shiftRight(shift).intValue() & 0x7F);
        }
        out.write(arc.intValue() & 0x7F);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && id.equals(((ObjectIdentifier) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
