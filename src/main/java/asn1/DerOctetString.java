/*
 * The concrete octet string the DER parser builds for tag 0x04.
 */
package asn1;

public class DerOctetString extends Asn1OctetString {

    public DerOctetString(byte[] octets) {
        super(octets);
    }
}
