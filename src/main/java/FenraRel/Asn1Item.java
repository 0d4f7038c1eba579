package FenraRel;

/**
 * A DER element of any tag (Asn1Any under another name).
 */
class Asn1Item extends Asn1Any {}
