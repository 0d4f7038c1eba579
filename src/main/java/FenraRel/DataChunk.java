package FenraRel;

/** Growable byte buffer holding one piece of an upload; see ByteBuilder. */
class DataChunk extends ByteBuilder {}
