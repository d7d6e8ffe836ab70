/*
 * Holds a version, a key size and one key block, encoded as a three-element DER sequence: two
 * integers and then an octet string. The fields are final. Both the constructor and getKeyA wrap a
 * new KeyBlock around the value, so the caller's KeyBlock object is never stored or handed out
 * itself.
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

import keys.KeyBlock;

/**
 * ASN.1 sequence of two integers and one key block.
 */
public class KeyPairRecord extends Asn1Object {
    private final int version;
    private final int keySize;
    private final KeyBlock keyA;

    public KeyPairRecord(int version, int keySize, KeyBlock keyA) {
        this.version = version;
        this.keySize = keySize;
        this.keyA = new KeyBlock(keyA);
    }

    private KeyPairRecord(Asn1Sequence seq) {
        this.version = ((Asn1Integer) seq.getObjectAt(0)).intValue();

        this.keySize = ((Asn1Integer) seq.getObjectAt(1)).intValue();

        // Position 2 must be an octet string, or the cast throws; its octets become the key block.
        this.keyA = new KeyBlock(((Asn1OctetString) seq.getObjectAt(2)).getOctets());
    }

    /**
     * Returns the same instance when given one and null for null; anything else is parsed as a
     * sequence.
     */
    public static KeyPairRecord fromObject(Object obj) {

        if (obj instanceof KeyPairRecord) {
            return (KeyPairRecord) obj;
        } else if (obj != null) {
            return new KeyPairRecord(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {

        Asn1Vector v = new Asn1Vector();

        v.add(new Asn1Integer(this.version));

        v.add(new Asn1Integer(this.keySize));

        v.add(new DerOctetString(this.keyA.getBytes()));

        return new DerSequence(v);
    }

    public KeyBlock getKeyA() {
        return new KeyBlock(keyA);
    }

    public int getVersion() {
        return version;
    }

    public int getKeySize() {
        return keySize;
    }

}
