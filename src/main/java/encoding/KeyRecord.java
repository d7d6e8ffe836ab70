/*
 * Encodes a version, a key size, one key block and a Signer as a four-element DER sequence, and
 * parses that sequence back by position. The constructor builds a new KeyBlock from the given
 * block's bytes. getKeyA, by contrast, returns the stored block object directly.
 */
package encoding;

import asn1.Asn1Integer;
import asn1.Asn1Object;
import asn1.Asn1OctetString;
import asn1.Asn1Primitive;
import asn1.Asn1Sequence;
import asn1.Asn1Vector;
import asn1.DerOctetString;
import asn1.DerSequence;

import crypto.Signer;

import keys.KeyBlock;

/**
 * ASN.1 sequence of two integers, one key block and an algorithm identifier.
 */
public class KeyRecord extends Asn1Object {
    private final int version;
    private final int keySize;
    private final KeyBlock keyA;
    private final Signer signature;

    public KeyRecord(int version, int keySize, KeyBlock keyA, Signer signature) {
        this.version = version;
        this.keySize = keySize;
        this.keyA = new KeyBlock(keyA.getBytes());
        this.signature = signature;
    }

    private KeyRecord(Asn1Sequence seq) {

        this.version = ((Asn1Integer) seq.getObjectAt(0)).intValue();

        this.keySize = ((Asn1Integer) seq.getObjectAt(1)).intValue();

        this.keyA = new KeyBlock(((Asn1OctetString) seq.getObjectAt(2)).getOctets());

        // The fourth element goes through Signer.getInstance rather than a cast. When encoding,
        // the same Signer object is added back unchanged.
        this.signature = Signer.getInstance(seq.getObjectAt(3));
    }

    /**
     * Returns the same instance when given one and null for null; anything else is parsed through
     * Asn1Sequence.getInstance.
     */
    public static KeyRecord fromObject(Object obj) {

        if (obj instanceof KeyRecord) {
            return (KeyRecord) obj;
        } else if (obj != null) {
            return new KeyRecord(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {

        Asn1Vector v = new Asn1Vector();

        v.add(new Asn1Integer(this.version));

        v.add(new Asn1Integer(this.keySize));

        v.add(new DerOctetString(this.keyA.getBytes()));

        v.add(signature);

        return new DerSequence(v);
    }

    public Signer getSignature() {
        return signature;
    }

    public KeyBlock getKeyA() {
        return keyA;
    }
    public int getVersion() {
        return version;
    }

    public int getKeySize() {
        return keySize;
    }
}
