package FenraRel;

/**
 * A DER element of any tag, kept as it was read.
 */
class Asn1Any extends Asn1Element {}
