/*
 * Collects object identifier constants in one interface so that other code can refer to them by
 * name. Each of two base identifiers gets five derived identifiers through branch, with arcs 1 to
 * 5. Five more are written out in full; three of them extend keyGroupOid's number. The refOid
 * constants re-export identifiers from RegisteredOids. refOid27 to refOid34 are aliases of earlier
 * refOid entries, not new values.
 */
package encoding;

import asn1.ObjectIdentifier;

import oids.RegisteredOids;

public interface OidRegistry {
    /**
     * Interface fields are implicitly public static final, so each identifier is created once,
     * when the interface is initialized.
     */
    ObjectIdentifier baseOid = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.5.3.2");

    ObjectIdentifier baseOidArc1 = baseOid.branch("1");
    ObjectIdentifier baseOidArc2 = baseOid.branch("2");
    ObjectIdentifier baseOidArc3 = baseOid.branch("3");
    ObjectIdentifier baseOidArc4 = baseOid.branch("4");
    ObjectIdentifier baseOidArc5 = baseOid.branch("5");
    ObjectIdentifier secondBaseOid = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.3");

    ObjectIdentifier secondBaseOidArc1 = secondBaseOid.branch("1");
    ObjectIdentifier secondBaseOidArc2 = secondBaseOid.branch("2");
    ObjectIdentifier secondBaseOidArc3 = secondBaseOid.branch("3");
    ObjectIdentifier secondBaseOidArc4 = secondBaseOid.branch("4");
    ObjectIdentifier secondBaseOidArc5 = secondBaseOid.branch("5");

    ObjectIdentifier keyOid = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.4.1");
    ObjectIdentifier keyGroupOid = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.4.2");
    /**
     * These are written out in full rather than derived through branch. Their numbers extend
     * keyGroupOid by .1, .2 and .3.
     */
    ObjectIdentifier keyGroupOid1 = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.4.2.1");
    ObjectIdentifier keyGroupOid2 = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.4.2.2");
    ObjectIdentifier keyGroupOid3 = new ObjectIdentifier("1.3.6.1.4.1.8301.3.1.3.4.2.3");

    ObjectIdentifier refOid01 = RegisteredOids.oid01;
    ObjectIdentifier refOid02 = RegisteredOids.oid02;
    ObjectIdentifier refOid03 = RegisteredOids.oid03;
    ObjectIdentifier refOid04 = RegisteredOids.oid04;
    ObjectIdentifier refOid05 = RegisteredOids.oid05;
    ObjectIdentifier refOid06 = RegisteredOids.oid06;
    ObjectIdentifier refOid07 = RegisteredOids.oid07;
    ObjectIdentifier refOid08 = RegisteredOids.oid08;
    ObjectIdentifier refOid09 = RegisteredOids.oid09;
    ObjectIdentifier refOid10 = RegisteredOids.oid10;
    ObjectIdentifier refOid11 = RegisteredOids.oid11;
    ObjectIdentifier refOid12 = RegisteredOids.oid12;
    ObjectIdentifier refOid13 = RegisteredOids.oid13;
    ObjectIdentifier refOid14 = RegisteredOids.oid14;
    ObjectIdentifier refOid15 = RegisteredOids.oid15;
    ObjectIdentifier refOid16 = RegisteredOids.oid16;
    ObjectIdentifier refOid17 = RegisteredOids.oid17;
    ObjectIdentifier refOid18 = RegisteredOids.oid18;
    ObjectIdentifier refOid19 = RegisteredOids.oid19;
    ObjectIdentifier refOid20 = RegisteredOids.oid20;
    ObjectIdentifier refOid21 = RegisteredOids.oid21;
    ObjectIdentifier refOid22 = RegisteredOids.oid22;
    ObjectIdentifier refOid23 = RegisteredOids.oid23;

    /**
     * Each alias points at the same object as the constant it names, so the two compare equal by
     * reference. An alias must come after its target, because an interface field initializer may
     * not refer by simple name to a field declared later.
     */
    ObjectIdentifier refOid27 = refOid07;
    ObjectIdentifier refOid28 = refOid08;
    ObjectIdentifier refOid29 = refOid09;
    ObjectIdentifier refOid30 = refOid10;
    ObjectIdentifier refOid31 = refOid16;

    ObjectIdentifier refOid32 = refOid17;
    ObjectIdentifier refOid33 = refOid22;
    ObjectIdentifier refOid34 = refOid23;

    /**
     * These come after the aliases but read directly from RegisteredOids, so their position here
     * has no effect on the aliases.
     */
    ObjectIdentifier refOid24 = RegisteredOids.oid24;
    ObjectIdentifier refOid25 = RegisteredOids.oid25;
    ObjectIdentifier refOid26 = RegisteredOids.oid26;
}
