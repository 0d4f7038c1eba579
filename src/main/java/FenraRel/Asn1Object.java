package FenraRel;

/**
 * One DER element (Asn1Element under another name).
 */
class Asn1Object extends Asn1Element {}
