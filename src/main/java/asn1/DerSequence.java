/*
 * The concrete sequence the DER parser builds for tag 0x30.
 */
package asn1;

public class DerSequence extends Asn1Sequence {

    public DerSequence(Asn1Vector v) {
        super(v);
    }
}
