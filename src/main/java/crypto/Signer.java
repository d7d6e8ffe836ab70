/*
 * Holds an algorithm OID with optional parameters: getInstance reuses an existing instance or
 * parses a sequence, and toASN1Primitive writes the pair back as a DER sequence.
 */
package crypto;

import asn1.Asn1Object;
import asn1.Asn1Primitive;
import asn1.Asn1Sequence;
import asn1.Asn1Vector;
import asn1.DerSequence;
import asn1.ObjectIdentifier;

/**
 * An algorithm identifier: SEQUENCE { algorithm OID, parameters OPTIONAL }.
 */
public class Signer extends Asn1Object {
    private final ObjectIdentifier algorithm;
    private final Asn1Object parameters;

    public Signer(ObjectIdentifier algorithm) {
        this.algorithm = algorithm;
        this.parameters = null;
    }

    private Signer(Asn1Sequence seq) {
        // The first element must be an ObjectIdentifier, or the cast throws ClassCastException.
        this.algorithm = (ObjectIdentifier) seq.getObjectAt(0);
        // Only element 1 is read as parameters, and any later elements are dropped.
        this.parameters = seq.size() > 1 ? seq.getObjectAt(1) : null;
    }

    public static Signer getInstance(Object obj) {
        if (obj instanceof Signer) {
            return (Signer) obj;
        }
        return new Signer(Asn1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1Vector v = new Asn1Vector();
        v.add(algorithm);
        // Null parameters are left out, so an instance with only an OID encodes as a one-element
        // sequence.
        if (parameters != null) {
            v.add(parameters);
        }
        return new DerSequence(v);
    }
}
