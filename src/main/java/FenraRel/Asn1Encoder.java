package FenraRel;

/**
 * DER output (Asn1Buffer under another name).
 */
class Asn1Encoder extends Asn1Buffer {}
