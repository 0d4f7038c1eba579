package FenraRel;

/** Growable byte buffer; see ByteBuilder. */
class ByteArrayBuilder extends ByteBuilder {}
