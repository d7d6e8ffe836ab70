/*
 * Collects ASN.1 object identifiers as fields of an interface, which makes each one implicitly
 * public, static and final and lets implementing classes use the names unqualified. A few roots,
 * such as pkcs1, pkcs5, pkcs9, smime and pkcs12, come from dotted strings. Most other entries are
 * made by calling branch on a root with an arc string, while several PKCS #7 and S/MIME entries
 * are full strings instead. Fields are initialized in declaration order when the interface is
 * initialized, so each parent must appear above every field built from it.
 */
package security.pkcs;

import asn1.ObjectIdentifier;

/**
 * Holds no methods; some fields are aliases or reach the same arcs by another route, so search for
 * an existing field before adding one.
 */
public interface PkcsObjectIds {

   /**
    * Root of every entry down to sha512_256WithRsaEncryption, each built with a single-arc branch;
    * rsaKem after them is a full literal.
    */
   final ObjectIdentifier pkcs1 = new ObjectIdentifier("1.2.840.113549.1.1");

   /**
    * PKCS #1 OIDs
    *
    */
   final ObjectIdentifier rsaEncryption = PkcsObjectIds.pkcs1.branch("1");
   final ObjectIdentifier md2WithRsaEncryption = PkcsObjectIds.pkcs1.branch("2");
   final ObjectIdentifier md4WithRsaEncryption = PkcsObjectIds.pkcs1.branch("3");
   final ObjectIdentifier md5WithRsaEncryption = PkcsObjectIds.pkcs1.branch("4");
   final ObjectIdentifier sha1WithRsaEncryption = PkcsObjectIds.pkcs1.branch("5");
   /**
    * Declaration order here is not arc order, since mgf1 '8' comes after rsaSsaPss '10'; order
    * matters only where one field is built from another.
    */
   final ObjectIdentifier rsaOaep = PkcsObjectIds.pkcs1.branch("7");
   final ObjectIdentifier pSpecified = PkcsObjectIds.pkcs1.branch("9");
   final ObjectIdentifier rsaSsaPss = PkcsObjectIds.pkcs1.branch("10");
   final ObjectIdentifier mgf1 = PkcsObjectIds.pkcs1.branch("8");
   final ObjectIdentifier sha256WithRsaEncryption = PkcsObjectIds.pkcs1.branch("11");
   final ObjectIdentifier sha384WithRsaEncryption = PkcsObjectIds.pkcs1.branch("12");
   final ObjectIdentifier sha512WithRsaEncryption = PkcsObjectIds.pkcs1.branch("13");
   final ObjectIdentifier
         sha224WithRsaEncryption = PkcsObjectIds.pkcs1.branch("14");
   final ObjectIdentifier
         sha512_224WithRsaEncryption = PkcsObjectIds.pkcs1.branch("15");
   final ObjectIdentifier
         sha512_256WithRsaEncryption = PkcsObjectIds.pkcs1.branch("16");
   /**
    * A full literal rather than a branch: its string is pkcs9's plus '.16.3.14', under the same
    * '16' and '3' arcs that smimeModules reaches much further down, too late to branch from here.
    */
   final ObjectIdentifier rsaKem = new ObjectIdentifier("1.2.840.113549.1.9.16.3.14");

   /**
    * PKCS #3 (Diffie-Hellman) OIDs
    *
    */

final ObjectIdentifier pkcs3 = new ObjectIdentifier("1.2.840.113549.1.3");

   /**
    * The only entry built from pkcs3.
    */
   final ObjectIdentifier
         dhKeyAgreement = PkcsObjectIds.pkcs3.branch("1");
   /**
    * PKCS #5 (password-based) OIDs
    */

final ObjectIdentifier pkcs5 = new ObjectIdentifier("1.2.840.113549.1.5");

   /**
    * pkcs5 arcs 2, 5, 7, 8, 9 and 12 have no field here.
    */
   final ObjectIdentifier pbeWithMd2AndDes = PkcsObjectIds.pkcs5.branch("1");
   final ObjectIdentifier pbeWithMd5AndDes = PkcsObjectIds.pkcs5.branch("3");
   final ObjectIdentifier pbeWithMd2AndRc2 = PkcsObjectIds.pkcs5.branch("4");
   final ObjectIdentifier pbeWithMd5AndRc2 = PkcsObjectIds.pkcs5.branch("6");
   final ObjectIdentifier pbeWithSha1AndDesEde = PkcsObjectIds.pkcs5.branch("10");
   final ObjectIdentifier pbeWithSha1AndRc2 = PkcsObjectIds.pkcs5.branch("11");
   final ObjectIdentifier pbes2 = PkcsObjectIds.pkcs5.branch("13");
   final ObjectIdentifier pbmac1 = PkcsObjectIds.pkcs5.branch("14");
   /*
    * Common encryption algorithms.
    */

final ObjectIdentifier
   encryptionAlgorithm = new ObjectIdentifier("1.2.840.113549.3");

   /**
    * Only these three branch from encryptionAlgorithm, listed with arcs 7, 2 and 4.
    */
   final ObjectIdentifier desEde3Cbc = PkcsObjectIds.encryptionAlgorithm.branch("7");
   final ObjectIdentifier rc2Cbc = PkcsObjectIds.encryptionAlgorithm.branch("2");
   final ObjectIdentifier rc4 = PkcsObjectIds.encryptionAlgorithm.branch("4");

   /**
    * Digest Algorithm objects.
    */

final ObjectIdentifier
   digestAlgorithm = new ObjectIdentifier("1.2.840.113549.2");

   /**
    * The plain digests keep the branched object as is; the HMAC entries below, on the same root,
    * add intern().
    */
   final ObjectIdentifier md2 = PkcsObjectIds.digestAlgorithm.branch("2");
   final ObjectIdentifier md4 = PkcsObjectIds.digestAlgorithm.branch("4");
   final ObjectIdentifier md5 = PkcsObjectIds.digestAlgorithm.branch("5");

   /**
    * Each HMAC field holds whatever intern() returns for the branched identifier, which need not
    * be the object branch produced.
    */
   final ObjectIdentifier hmacSha1 = PkcsObjectIds.digestAlgorithm.branch("7").intern();
   final ObjectIdentifier
         hmacSha224 = PkcsObjectIds.digestAlgorithm.branch("8").intern();
   final ObjectIdentifier
         hmacSha256 = PkcsObjectIds.digestAlgorithm.branch("9").intern();
   final ObjectIdentifier
         hmacSha384 = PkcsObjectIds.digestAlgorithm.branch("10").intern();
   final ObjectIdentifier
         hmacSha512 = PkcsObjectIds.digestAlgorithm.branch("11").intern();
   final ObjectIdentifier
         hmacSha512_224 = PkcsObjectIds.digestAlgorithm.branch("12").intern();
   final ObjectIdentifier
         hmacSha512_256 = PkcsObjectIds.digestAlgorithm.branch("13").intern();

   /**
    * PKCS #7 OIDs
    */

final ObjectIdentifier
   pkcs7 = new ObjectIdentifier("1.2.840.113549.1.7").intern();

   /**
    * These six are separate literals, each pkcs7's string with .1 through .6 appended, not
    * branches of the pkcs7 field; each is interned like pkcs7.
    */
   final ObjectIdentifier pkcs7Data =
      new ObjectIdentifier("1.2.840.113549.1.7.1").intern();

   final ObjectIdentifier pkcs7SignedData =
      new ObjectIdentifier("1.2.840.113549.1.7.2").intern();

   final ObjectIdentifier pkcs7EnvelopedData =
      new ObjectIdentifier("1.2.840.113549.1.7.3").intern();

   final ObjectIdentifier pkcs7SignedAndEnvelopedData =
      new ObjectIdentifier("1.2.840.113549.1.7.4").intern();

   final ObjectIdentifier pkcs7DigestedData =
      new ObjectIdentifier("1.2.840.113549.1.7.5").intern();

   final ObjectIdentifier pkcs7EncryptedData =
      new ObjectIdentifier("1.2.840.113549.1.7.6").intern();

   /**
    * PKCS #9 OIDs
    */

final ObjectIdentifier
   pkcs9 = new ObjectIdentifier("1.2.840.113549.1.9");

   /**
    * Every pkcs9 entry from here to smimeCapabilities is interned, including the three-arc
    * extensionRequest.
    */
   final ObjectIdentifier
         emailAddress = PkcsObjectIds.pkcs9.branch("1").intern();

   final ObjectIdentifier
         unstructuredName = PkcsObjectIds.pkcs9.branch("2").intern();

   final ObjectIdentifier
         contentType = PkcsObjectIds.pkcs9.branch("3").intern();

   final ObjectIdentifier
         messageDigest = PkcsObjectIds.pkcs9.branch("4").intern();

   final ObjectIdentifier
         signingTime = PkcsObjectIds.pkcs9.branch("5").intern();

   final ObjectIdentifier
         countersignature = PkcsObjectIds.pkcs9.branch("6").intern();

   final ObjectIdentifier
         challengePassword = PkcsObjectIds.pkcs9.branch("7").intern();

   final ObjectIdentifier
         unstructuredAddress = PkcsObjectIds.pkcs9.branch("8").intern();

   final ObjectIdentifier
         extendedCertificateAttributes = PkcsObjectIds.pkcs9.branch("9").intern();

   /**
    * Arcs 10 to 12 under pkcs9 have no field here.
    */
   final ObjectIdentifier
         issuerAndSerialNumber = PkcsObjectIds.pkcs9.branch("13").intern();

   final ObjectIdentifier
         passwordCheck = PkcsObjectIds.pkcs9.branch("14").intern();

   final ObjectIdentifier
         publicKeyAttribute = PkcsObjectIds.pkcs9.branch("15").intern();

   /**
    * Besides being an attribute, this is the parent of smimeModules below; its arc '16' follows
    * pkcs9's string in every longer literal that starts with pkcs9's string, such as smime,
    * smimeAttrs and smimeAuthAttrs.
    */
   final ObjectIdentifier
         signingDescription = PkcsObjectIds.pkcs9.branch("16").intern();

   /**
    * Passes three arcs, '16.2.46', in one branch call, so it sits below arc 16 like
    * signingDescription without using that field.
    */
   final ObjectIdentifier
         extensionRequest = PkcsObjectIds.pkcs9.branch("16.2.46").intern();

   final ObjectIdentifier
         smimeCapabilities = PkcsObjectIds.pkcs9.branch("20").intern();

    final ObjectIdentifier pkcs9Attribute21 =
      PkcsObjectIds.pkcs9.branch("21").intern();

   // PKCS #9 certTypes 22.1 OID
    final ObjectIdentifier
         x509CertificateType = PkcsObjectIds.pkcs9.branch("22.1");
   // PKCS #9 certTypes 22 OID
    final ObjectIdentifier certTypes =
      PkcsObjectIds.pkcs9.branch("22");

   /**
    * X.509 certificate type (PKCS #9 certTypes arc 1)
    */

final ObjectIdentifier
   x509Certificate = PkcsObjectIds.certTypes.branch("1").intern();

   /**
    * sdsiCertificate and x509Certificate branch from certTypes, which must stay above them;
    * x509CertificateType, declared before certTypes, instead passes '22.1' to pkcs9 in one call
    * and skips intern().
    */
   final ObjectIdentifier sdsiCertificate = PkcsObjectIds.certTypes.branch("2").intern();

   /**
    * PKCS #9 crlTypes arc
    */

final ObjectIdentifier
   crlTypes = PkcsObjectIds.pkcs9.branch("23");

   /**
    * crlTypes, like certTypes, branches from pkcs9 and must stay above x509Crl, its only child
    * here.
    */
   final ObjectIdentifier
         x509Crl = PkcsObjectIds.crlTypes.branch("1").intern();

    final ObjectIdentifier pkcs9Extension52 =
            PkcsObjectIds.pkcs9.branch("52").intern();

/**
 * Each of these three passes two arcs under pkcs9 and is not interned; arc '15' alone is
 * publicKeyAttribute above.
 */
final ObjectIdentifier pkcs9Attribute15_1 =
      PkcsObjectIds.pkcs9.branch("15.1");

   final ObjectIdentifier pkcs9Attribute15_2 =
      PkcsObjectIds.pkcs9.branch("15.2");

   final ObjectIdentifier pkcs9Attribute15_3 =
      PkcsObjectIds.pkcs9.branch("15.3");

/**
 * Literal root used only by the five smimeContentType fields, each with a single arc.
 */
final ObjectIdentifier
   smime = new ObjectIdentifier("1.2.840.113549.1.9.16.1");

   final ObjectIdentifier smimeContentType2 =
                           PkcsObjectIds.smime.branch("2");
   final ObjectIdentifier smimeContentType4 =
                           PkcsObjectIds.smime.branch("4");
   final ObjectIdentifier smimeContentType9 =
                           PkcsObjectIds.smime.branch("9");
final ObjectIdentifier smimeContentType23
                       = PkcsObjectIds.smime.branch("23");
   final ObjectIdentifier smimeContentType31 =
                           PkcsObjectIds.smime.branch("31");

   /**
    * Parent is signingDescription, not smime; if signingDescription moved below this line it would
    * still be null here, and the branch call would throw NullPointerException while the interface
    * initializes.
    */
   final ObjectIdentifier
    smimeModules = PkcsObjectIds.signingDescription.branch("3");

   final ObjectIdentifier smimeModule9 =
                           PkcsObjectIds.smimeModules.branch("9");
   final ObjectIdentifier
    smimeModule14 = PkcsObjectIds.smimeModules.branch("14");
   final ObjectIdentifier
    smimeModule17 = PkcsObjectIds.smimeModules.branch("17");
   final ObjectIdentifier
    smimeModule18 = PkcsObjectIds.smimeModules.branch("18");
   final ObjectIdentifier smimeModule28 =
                           PkcsObjectIds.smimeModules.branch("28");
   final ObjectIdentifier smimeModule29 =
                           PkcsObjectIds.smimeModules.branch("29");
   final ObjectIdentifier smimeModule30 =
                           PkcsObjectIds.smimeModules.branch("30");
    /**
     * Literal root used only by smimeAuthAttr1 through smimeAuthAttr6.
     */
    final ObjectIdentifier smimeAuthAttrs =
      new ObjectIdentifier("1.2.840.113549.1.9.16.6");

   final ObjectIdentifier smimeAuthAttr1 =
                           PkcsObjectIds.smimeAuthAttrs.branch("1");
   final ObjectIdentifier smimeAuthAttr2 =
                           PkcsObjectIds.smimeAuthAttrs.branch("2");
   final ObjectIdentifier smimeAuthAttr3 =
                           PkcsObjectIds.smimeAuthAttrs.branch("3");
   final ObjectIdentifier smimeAuthAttr4 =
                           PkcsObjectIds.smimeAuthAttrs.branch("4");
   final ObjectIdentifier smimeAuthAttr5 =
                           PkcsObjectIds.smimeAuthAttrs.branch("5");
    final ObjectIdentifier smimeAuthAttr6 =
                           PkcsObjectIds.smimeAuthAttrs.branch("6");

   /**
    * Literal root of every smimeAttr field; those are declared out of numeric order, 47 before 7
    * and 54 before 43 and 40, and nothing here depends on that order.
    */
   final ObjectIdentifier smimeAttrs = new ObjectIdentifier("1.2.840.113549.1.9.16.2");
   final ObjectIdentifier smimeAttr1 =
                           PkcsObjectIds.smimeAttrs.branch("1");
   final ObjectIdentifier smimeAttr4 =
                           PkcsObjectIds.smimeAttrs.branch("4");
   final ObjectIdentifier smimeAttr5 =
                           PkcsObjectIds.smimeAttrs.branch("5");
   final ObjectIdentifier smimeAttr10 =
                           PkcsObjectIds.smimeAttrs.branch("10");
   final ObjectIdentifier smimeAttr11 =
                           PkcsObjectIds.smimeAttrs.branch("11");
   final ObjectIdentifier smimeAttr12 =
                           PkcsObjectIds.smimeAttrs.branch("12");
   final ObjectIdentifier smimeAttr47 = PkcsObjectIds.smimeAttrs.branch("47");
   final ObjectIdentifier smimeAttr7 =
                           PkcsObjectIds.smimeAttrs.branch("7");
   final ObjectIdentifier smimeAttr14 =PkcsObjectIds.smimeAttrs.branch("14");
   final ObjectIdentifier smimeAttr15 =
                           PkcsObjectIds.smimeAttrs.branch("15");
   final ObjectIdentifier smimeAttr16 =
                           PkcsObjectIds.smimeAttrs.branch("16");
   final ObjectIdentifier smimeAttr17 =
                           PkcsObjectIds.smimeAttrs.branch("17");
   final ObjectIdentifier smimeAttr18 =
                           PkcsObjectIds.smimeAttrs.branch("18");
   final ObjectIdentifier smimeAttr19 =
                           PkcsObjectIds.smimeAttrs.branch("19");
   final ObjectIdentifier smimeAttr20 =
                           PkcsObjectIds.smimeAttrs.branch("20");
   final ObjectIdentifier smimeAttr21 =
                           PkcsObjectIds.smimeAttrs.branch("21");
   final ObjectIdentifier smimeAttr22 =
                           PkcsObjectIds.smimeAttrs.branch("22");
   final ObjectIdentifier smimeAttr23 =
                           PkcsObjectIds.smimeAttrs.branch("23");
    final ObjectIdentifier smimeAttr24 =
                           PkcsObjectIds.smimeAttrs.branch("24");
   final ObjectIdentifier smimeAttr25 =
                           PkcsObjectIds.smimeAttrs.branch("25");
   final ObjectIdentifier smimeAttr26 =
                           PkcsObjectIds.smimeAttrs.branch("26");
   final ObjectIdentifier smimeAttr27 =
                           PkcsObjectIds.smimeAttrs.branch("27");
   final ObjectIdentifier smimeAttr37 =
                           PkcsObjectIds.smimeAttrs.branch("37");
   final ObjectIdentifier smimeAttr38 =
                           PkcsObjectIds.smimeAttrs.branch("38");
   final ObjectIdentifier smimeAttr54 = PkcsObjectIds.smimeAttrs.branch("54");
   final ObjectIdentifier smimeAttr43 =
                           PkcsObjectIds.smimeAttrs.branch("43");
   final ObjectIdentifier smimeAttr40 =
                           PkcsObjectIds.smimeAttrs.branch("40");
   /**
    * Aliases, not new identifiers: each is assigned the very object held by smimeAttr15, 16, 17 or
    * 19, so == is true between alias and source, and the source must be declared first.
    */
   final ObjectIdentifier smimeEncryptionKeyPreference1 =
                                   PkcsObjectIds.smimeAttr15;
   final ObjectIdentifier smimeEncryptionKeyPreference2 =
                                   PkcsObjectIds.smimeAttr16;
   final ObjectIdentifier smimeEncryptionKeyPreference3 = PkcsObjectIds.smimeAttr17;
   final ObjectIdentifier smimeSigningCertPreference = PkcsObjectIds.smimeAttr19;

    /**
     * Two more full literals with '16.5' after pkcs9's arcs; no field here serves as their parent.
     */
    final ObjectIdentifier smimeCertKeyAgreement1 =
      new ObjectIdentifier("1.2.840.113549.1.9.16.5.1");

   final ObjectIdentifier smimeCertKeyAgreement2 =
      new ObjectIdentifier("1.2.840.113549.1.9.16.5.2");

   // PKCS #12 OIDs
    final ObjectIdentifier pkcs12 = new ObjectIdentifier("1.2.840.113549.1.12");

    // PKCS #12 PBE Algorithms
    final ObjectIdentifier pkcs12Pbe = PkcsObjectIds.pkcs12.branch("1");

    /**
     * pkcs12Pbe was built from the single arc "1", unlike pkcs12Bag's two-arc string "10.1".
     */
    final ObjectIdentifier pkcs12PbeRc4_40 =
      PkcsObjectIds.pkcs12Pbe.branch("1");

   final ObjectIdentifier pkcs12PbeRc4_128 =
                                   PkcsObjectIds.pkcs12Pbe.branch("2");

   final ObjectIdentifier pkcs12PbeRc2_40 = PkcsObjectIds.pkcs12Pbe.branch("3");

   final ObjectIdentifier pkcs12PbeRc2_128 =
                           PkcsObjectIds.pkcs12Pbe.branch("4");

   final ObjectIdentifier pkcs12PbeDes3 =
                           PkcsObjectIds.pkcs12Pbe.branch("5");

   /**
    * Last child of pkcs12Pbe; each arc from 1 to 6 is used exactly once.
    */
   final ObjectIdentifier pkcs12PbeDes = PkcsObjectIds.pkcs12Pbe.branch("6");

   final ObjectIdentifier pkcs12Bag = PkcsObjectIds.pkcs12.branch("10.1");

    /**
     * Each bag branches from pkcs12Bag, so it falls under both arcs of '10.1' before its own.
     */
    final ObjectIdentifier pkcs12KeyBag = PkcsObjectIds.pkcs12Bag.branch("1");

    final ObjectIdentifier pkcs12PkcsKeyBag = PkcsObjectIds.pkcs12Bag.branch("2");

    final ObjectIdentifier pkcs12CertBag = PkcsObjectIds.pkcs12Bag.branch("3");

   final ObjectIdentifier pkcs12CrlBag = PkcsObjectIds.pkcs12Bag.branch("4");

   final ObjectIdentifier pkcs12SecretBag = PkcsObjectIds.pkcs12Bag.branch("5");

   final ObjectIdentifier pkcs12SafeContentsBag =
                           PkcsObjectIds.pkcs12Bag.branch("6");

   /**
    * Same parent and arc as pkcs12SafeContentsBag but from a separate branch call, unlike the
    * preference aliases that copy a field; compare the two with equals rather than ==.
    */
   final ObjectIdentifier pkcs12SafeContentsBagAlt =
                           PkcsObjectIds.pkcs12Bag.branch("6");

    /**
     * Full literals sharing rsaKem's '16.3' arcs under pkcs9, with last arcs 6, 7, 5 and 10; none
     * is built from smimeModules, which reaches the same arcs.
     */
    final ObjectIdentifier smimeCapKeyAgreement =
      new ObjectIdentifier("1.2.840.113549.1.9.16.3.6");

   final ObjectIdentifier smimeCapKeyEncryption =
      new ObjectIdentifier("1.2.840.113549.1.9.16.3.7");

   final ObjectIdentifier smimeCapKeyWrap =
      new ObjectIdentifier("1.2.840.113549.1.9.16.3.5");

   /**
    * Last field, so a new entry may branch from any field above it.
    */
   final ObjectIdentifier smimeCapMac =
      new ObjectIdentifier("1.2.840.113549.1.9.16.3.10");
}
