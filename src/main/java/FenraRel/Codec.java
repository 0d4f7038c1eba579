package FenraRel;

/**
 * Byte and text helpers of the security code (CodecUtil under another name).
 */
class Codec extends CodecUtil {}
