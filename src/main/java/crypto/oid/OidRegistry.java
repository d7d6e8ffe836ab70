package crypto.oid;

import asn1.ObjectIdentifier;

/**
 * Holds common ObjectIdentifiers in one place for easy access.
 *
 */
public interface OidRegistry
{
    /**
     * {1 3 14 3 2 2}
     */
    ObjectIdentifier oid1314322 = new ObjectIdentifier("1.3.14.3.2.2");

    /**
     * {1 3 14 3 2 3}
     */
    ObjectIdentifier oid1314323 = new ObjectIdentifier("1.3.14.3.2.3");

    /**
     * {1 3 14 3 2 4}
     */
    ObjectIdentifier oid1314324 = new ObjectIdentifier("1.3.14.3.2.4");

    /**
     * {1 3 14 3 2 6}
     */
    ObjectIdentifier oid1314326 = new ObjectIdentifier("1.3.14.3.2.6");

    /**
     * {1 3 14 3 2 7}
     */
    ObjectIdentifier oid1314327 = new ObjectIdentifier("1.3.14.3.2.7");

    /**
     * {1 3 14 3 2 8}
     */
    ObjectIdentifier oid1314328 = new ObjectIdentifier("1.3.14.3.2.8");

    /**
     * {1 3 14 3 2 9}
     */
    ObjectIdentifier oid1314329 = new ObjectIdentifier("1.3.14.3.2.9");

    /**
     * {1 3 14 3 2 17}
     */
    ObjectIdentifier oid13143217 = new ObjectIdentifier("1.3.14.3.2.17");

    /**
     * {1 3 14 3 2 26}
     */
    ObjectIdentifier oid13143226 = new ObjectIdentifier("1.3.14.3.2.26");

    /**
     * {1 3 14 3 2 27}
     */
    ObjectIdentifier oid13143227 = new ObjectIdentifier("1.3.14.3.2.27");

    /**
     * {1 3 14 3 2 29}
     */
    ObjectIdentifier oid13143229 = new ObjectIdentifier("1.3.14.3.2.29");

    /**
     * {1 3 14 7 2 1 1}
     */
    ObjectIdentifier oid13147211 = new ObjectIdentifier("1.3.14.7.2.1.1");
}
