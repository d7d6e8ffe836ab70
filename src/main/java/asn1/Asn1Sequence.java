package asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class Asn1Sequence extends Asn1Primitive {
    private final List<Asn1Object> items;

    Asn1Sequence(Asn1Vector v) {
        // The items are copied, so later adds to the vector leave this sequence unchanged.
        this.items = new ArrayList<>(v.items);
    }

    /**
     * Takes a sequence, anything whose ASN.1 form is a sequence, or the DER bytes of one.
     */
    public static Asn1Sequence getInstance(Object obj) {
        if (obj instanceof Asn1Sequence) {
            return (Asn1Sequence) obj;
        }
        // A byte array must hold exactly one DER element. Anything else, null included, ends in
        // the exception below.
        Asn1Primitive p = obj instanceof byte[] ? parse((byte[]) obj)
                : obj instanceof Asn1Object ? ((Asn1Object) obj).toASN1Primitive() : null;
        if (p instanceof Asn1Sequence) {
            return (Asn1Sequence) p;
        }
        throw new IllegalArgumentException("not a sequence: " + obj);
    }

    public Asn1Object getObjectAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    int tag() {
        return 0x30;
    }

    @Override
    byte[] contents() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Asn1Object item : items) {
            byte[] der = item.getEncoded();
            out.write(der, 0, der.length);
        }
        return out.toByteArray();
    }
}
