/*
 * Root of the ASN.1 types: getEncoded asks the subclass for its primitive form and DER-encodes
 * that.
 */
package asn1;

/**
 * Anything that has an ASN.1 form; its DER bytes come from that form.
 */
public abstract class Asn1Object {

    public abstract Asn1Primitive toASN1Primitive();

    public byte[] getEncoded() {
        return toASN1Primitive().encode();
    }
}
