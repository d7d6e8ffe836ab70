/*
 * Holds a version, a key size and five byte-array key fields, and converts them to and from a DER
 * ASN.1 sequence. The public constructor takes typed key objects and keeps their bytes. The
 * private constructor reads the seven elements back by position. fromObject either returns an
 * existing instance or parses. The encoded order is version, key size, A, B, D, E, C, which
 * differs from both the field order and the constructor's argument order, so the parser and
 * toASN1Primitive must change together.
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
import keys.KeyMaterial;
import keys.KeyNonce;
import keys.KeyTag;

/**
 * ASN.1 sequence of two integers and five key byte fields.
 */
public class FullKeyBundle extends Asn1Object {
    private int version;    // 版本号

    private int keySize;    // 密钥大小

    private byte[] keyA;

    private byte[] keyB;

    private byte[] keyC;
    private byte[] keyD;
    private byte[] keyE;

    public FullKeyBundle(
        int version,
        int keySize,

        KeyMaterial keyAParam,

        KeyNonce keyBParam,

        KeyTag keyDParam,
        KeyTag keyEParam,

        KeyBlock keyCParam
    ) {
        this.version = version;
        this.keySize = keySize;

        this.keyA = keyAParam.getBytes();

        this.keyB = keyBParam.getBytes();

        this.keyC = keyCParam.getBytes();

        this.keyD = keyDParam.getBytes();

        this.keyE = keyEParam.getBytes();
    }

    /**
     * Each element is cast to its expected ASN.1 type, so a different type at any position fails
     * with ClassCastException.
     */
    private FullKeyBundle(Asn1Sequence seq) {

        this.version = ((Asn1Integer) seq.getObjectAt(0)).intValue();

        this.keySize = ((Asn1Integer) seq.getObjectAt(1)).intValue();

        this.keyA = ((Asn1OctetString) seq.getObjectAt(2)).getOctets();

        this.keyB = ((Asn1OctetString) seq.getObjectAt(3)).getOctets();

        // Position 4 holds keyD, not keyC. keyC comes last, at position 6, matching the encoding
        // order.
        this.keyD = ((Asn1OctetString) seq.getObjectAt(4)).getOctets();

        this.keyE = ((Asn1OctetString) seq.getObjectAt(5)).getOctets();

        this.keyC = ((Asn1OctetString) seq.getObjectAt(6)).getOctets();
    }

    /**
     * An existing instance is returned as it is and null gives null. Anything else goes to
     * Asn1Sequence.getInstance and is parsed.
     */
    public static FullKeyBundle fromObject(Object obj) {

        if (obj instanceof FullKeyBundle) {
            return (FullKeyBundle) obj;
        } else if (obj != null) {
            return new FullKeyBundle(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {

        Asn1Vector v = new Asn1Vector();

        v.add(new Asn1Integer(this.version));

        v.add(new Asn1Integer(this.keySize));

        v.add(new DerOctetString(this.keyA));

        v.add(new DerOctetString(this.keyB));

        v.add(new DerOctetString(this.keyD));

        v.add(new DerOctetString(this.keyE));

        v.add(new DerOctetString(this.keyC));

        return new DerSequence(v);
    }

    public KeyMaterial getKeyA() {
        return new KeyMaterial(keyA);
    }

    /**
     * The nonce is built with a new KeyMaterial made from keyA, so its value depends on keyA as
     * well as keyB.
     */
    public KeyNonce getKeyB() {

        return new KeyNonce(getKeyA(), keyB);
    }

    public int getKeySize() {
        return keySize;
    }

    public int getVersion() {
        return version;
    }

    public KeyTag getKeyD() {

        return new KeyTag(keyD);
    }

    public KeyTag getKeyE() {

        return new KeyTag(keyE);
    }

    public KeyBlock getKeyC() {

        return new KeyBlock(keyC);
    }
}
