/*
 * Copies the bytes on the way in and on the way out, so no caller can change the stored octets.
 * Encoding reads the array directly.
 */
package asn1;

public abstract class Asn1OctetString extends Asn1Primitive {
    private final byte[] octets;

    Asn1OctetString(byte[] octets) {
        this.octets = octets.clone();
    }

    public byte[] getOctets() {
        return octets.clone();
    }

    @Override
    int tag() {
        return 0x04;
    }

    @Override
    byte[] contents() {
        return octets;
    }
}
