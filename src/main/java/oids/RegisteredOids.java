/*
 * Holds a fixed set of object identifiers as shared constants, each one arc below a single base
 * identifier. They are built once, when the class is first loaded, by appending a decimal arc to
 * the base through ObjectIdentifier.branch. The class only carries constants and cannot be
 * instantiated.
 */
package oids;

import asn1.ObjectIdentifier;

/**
 * Registered identifiers, numbered under one arc of this project's key records.
 */
public final class RegisteredOids {
    /**
     * Base identifier shared by every constant below; it is private, so callers only see the
     * derived branches.
     */
    private static final ObjectIdentifier ARC = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.6");

    /**
     * Each field number matches the arc it appends: oid01 appends 1 and oid26 appends 26. A new
     * constant would take the next number, 27.
     */
    public static final ObjectIdentifier oid01 = ARC.branch("1");
    public static final ObjectIdentifier oid02 = ARC.branch("2");
    public static final ObjectIdentifier oid03 = ARC.branch("3");
    public static final ObjectIdentifier oid04 = ARC.branch("4");
    public static final ObjectIdentifier oid05 = ARC.branch("5");
    public static final ObjectIdentifier oid06 = ARC.branch("6");
    public static final ObjectIdentifier oid07 = ARC.branch("7");
    public static final ObjectIdentifier oid08 = ARC.branch("8");
    public static final ObjectIdentifier oid09 = ARC.branch("9");
    public static final ObjectIdentifier oid10 = ARC.branch("10");
    public static final ObjectIdentifier oid11 = ARC.branch("11");
    public static final ObjectIdentifier oid12 = ARC.branch("12");
    public static final ObjectIdentifier oid13 = ARC.branch("13");
    public static final ObjectIdentifier oid14 = ARC.branch("14");
    public static final ObjectIdentifier oid15 = ARC.branch("15");
    public static final ObjectIdentifier oid16 = ARC.branch("16");
    public static final ObjectIdentifier oid17 = ARC.branch("17");
    public static final ObjectIdentifier oid18 = ARC.branch("18");
    public static final ObjectIdentifier oid19 = ARC.branch("19");
    public static final ObjectIdentifier oid20 = ARC.branch("20");
    public static final ObjectIdentifier oid21 = ARC.branch("21");
    public static final ObjectIdentifier oid22 = ARC.branch("22");
    public static final ObjectIdentifier oid23 = ARC.branch("23");
    public static final ObjectIdentifier oid24 = ARC.branch("24");
    public static final ObjectIdentifier oid25 = ARC.branch("25");
    public static final ObjectIdentifier oid26 = ARC.branch("26");

    private RegisteredOids() {
    }
}
