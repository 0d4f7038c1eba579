package FenraRel;

/** Growable byte buffer; see ByteBuilder. */
class DataBuffer extends ByteBuilder {}
