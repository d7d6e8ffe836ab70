/*
 * Holds a version, a key size, three byte-array key fields and a Signer, and converts them to and
 * from a six-element DER sequence in that order. The public constructor keeps the bytes of the
 * typed key arguments, and the private one parses by position. Each getter call wraps the stored
 * bytes in a new typed object. getSigner is the exception and returns the stored Signer itself.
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

import keys.KeyMaterial;
import keys.KeyNonce;
import keys.KeyTag;

/**
 * ASN.1 sequence of two integers, three key byte fields and an algorithm identifier.
 */
public class SecretBundle extends Asn1Object {
    private int version;    // 版本号
    private int keySize;    // 密钥大小

    private byte[] keyA;

    private byte[] keyB;

    private byte[] keyC;

    private Signer signature;

    public SecretBundle(
        int version,
        int keySize,

        KeyMaterial keyAParam,

        KeyNonce keyBParam,

        KeyTag keyCParam,

        Signer signature
    ) {
        this.version = version;
        this.keySize = keySize;

        this.keyA = keyAParam.getBytes();

        this.keyB = keyBParam.getBytes();

        this.keyC = keyCParam.getBytes();

        this.signature = signature;
    }

    /**
     * Elements 0 to 4 are cast to integer and octet-string types, so a type mismatch fails with
     * ClassCastException. Element 5 goes through Signer.getInstance instead.
     */
    private SecretBundle(Asn1Sequence seq) {

        this.version = ((Asn1Integer) seq.getObjectAt(0)).intValue();

        this.keySize = ((Asn1Integer) seq.getObjectAt(1)).intValue();

        this.keyA = ((Asn1OctetString) seq.getObjectAt(2)).getOctets();

        this.keyB = ((Asn1OctetString) seq.getObjectAt(3)).getOctets();

        this.keyC = ((Asn1OctetString) seq.getObjectAt(4)).getOctets();

        this.signature = Signer.getInstance(seq.getObjectAt(5));
    }

    /**
     * An existing instance is returned as it is and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static SecretBundle fromObject(Object obj) {

        if (obj instanceof SecretBundle) {
            return (SecretBundle) obj;
        } else if (obj != null) {
            return new SecretBundle(Asn1Sequence.getInstance(obj));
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

        v.add(new DerOctetString(this.keyC));


        v.add(signature);

        return new DerSequence(v);
    }

    public Signer getSigner() {
        return signature;
    }

    public KeyMaterial getKeyAParam() {
        return new KeyMaterial(keyA);
    }

    /**
     * Each call builds a new KeyMaterial from keyA to pair with keyB, so the nonce object also
     * carries keyA's bytes.
     */
    public KeyNonce getKeyBParam() {

        return new KeyNonce(getKeyAParam(), keyB);
    }

    public int getKeySize() {
        return keySize;
    }

    public int getVersion() {
        return version;
    }

    public KeyTag getKeyCParam() {

        return new KeyTag(keyC);
    }

}
