/*
 * Asn1Sequence reads items directly through package access and copies them when it is built.
 */
package asn1;

import java.util.ArrayList;
import java.util.List;

/** The elements of a sequence being built, in the order they are added. */
public class Asn1Vector {
    final List<Asn1Object> items = new ArrayList<>();

    public void add(Asn1Object item) {
        items.add(item);
    }
}
