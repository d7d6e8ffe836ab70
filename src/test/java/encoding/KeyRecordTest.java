/*
 * Round-trips the DER encodings of KeyRecord, FullKeyBundle and KeyPairRecord, checks that
 * truncated input is refused, and checks object identifiers in their encoded and dotted forms.
 */
package encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import crypto.Signer;
import java.util.Arrays;
import keys.KeyBlock;
import keys.KeyMaterial;
import keys.KeyNonce;
import keys.KeyTag;

import org.junit.Test;

public class KeyRecordTest {

    @Test
    public void keyRecordEncodesToDerAndParsesBackEqual() {
        // 300 bytes of i×7 cut to a byte, so the values wrap. The content then exceeds 255 bytes,
        // which is why the outer length needs two bytes.
        byte[] key = new byte[300];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7);
        }
        KeyRecord record = new KeyRecord(2, 1024, new KeyBlock(key), new Signer(OidRegistry.keyGroupOid1));

        byte[] der = record.getEncoded();
        // SEQUENCE with a two-byte long-form length, then INTEGER 2 and INTEGER 1024
        assertArrayEquals(new byte[] {0x30, (byte) 0x82}, Arrays.copyOf(der, 2));
        // Bytes 2 and 3 hold the length and are skipped. 02 01 02 is an INTEGER of length 1 with
        // value 2, and 02 02 04 00 is an INTEGER of length 2 with value 0x0400, which is 1024.
        assertArrayEquals(new byte[] {0x02, 0x01, 0x02, 0x02, 0x02, 0x04, 0x00}, Arrays.copyOfRange(der, 4, 11));

        KeyRecord back = KeyRecord.fromObject(der);
        assertEquals(2, back.getVersion());
        assertEquals(1024, back.getKeySize());
        assertArrayEquals(key, back.getKeyA().getBytes());
        assertArrayEquals(new Signer(OidRegistry.keyGroupOid1).getEncoded(), back.getSignature().getEncoded());
        // Re-encoding the parsed record must reproduce the same bytes.
        assertArrayEquals(der, back.getEncoded());
    }

    @Test
    public void fullKeyBundleParsesBackWithItsFieldOrder() {
        // Distinct single-byte values let each getter be tied to its field: key C comes from the
        // KeyBlock, and keys D and E from the two KeyTags in order.
        FullKeyBundle bundle = new FullKeyBundle(1, 8, new KeyMaterial(new byte[] {1}),
                new KeyNonce(new KeyMaterial(new byte[] {1}), new byte[] {2}),
                new KeyTag(new byte[] {4}), new KeyTag(new byte[] {5}), new KeyBlock(new byte[] {3}));

        FullKeyBundle back = FullKeyBundle.fromObject(bundle.getEncoded());
        assertArrayEquals(new byte[] {3}, back.getKeyC().getBytes());
        assertArrayEquals(new byte[] {4}, back.getKeyD().getBytes());
        assertArrayEquals(new byte[] {5}, back.getKeyE().getBytes());
    }

    @Test
    public void truncatedDerIsRefused() {
        byte[] der = new KeyPairRecord(1, 2, new KeyBlock(new byte[] {9, 9})).getEncoded();
        // Without its last byte, the outer length claims one more byte than is present, and
        // parsing must throw.
        assertThrows(IllegalArgumentException.class,
                () -> KeyPairRecord.fromObject(Arrays.copyOf(der, der.length - 1)));
    }

    @Test
    public void oidArcsEncodeInBase128() {
        // 1.3.14.3.2.26: 1*40+3 = 43, then 14, 3, 2, 26
        assertArrayEquals(new byte[] {0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A},
                crypto.oid.OidRegistry.oid13143226.getEncoded());
        // The dotted string forms of these named identifiers are checked exactly.
        assertEquals("1.2.840.113549.1.9.16.2.46", security.pkcs.PkcsObjectIds.extensionRequest.toString());
        assertEquals("1.2.840.113549.1.1.10", security.pkcs.PkcsObjectIds.rsaSsaPss.toString());
        assertEquals("1.2.840.113549.1.1.11", security.pkcs.PkcsObjectIds.sha256WithRsaEncryption.toString());
    }
}
