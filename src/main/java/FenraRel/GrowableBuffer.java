package FenraRel;

/** Growable byte buffer; see ByteBuilder. */
class GrowableBuffer extends ByteBuilder {}
