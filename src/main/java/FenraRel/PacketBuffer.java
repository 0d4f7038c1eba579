package FenraRel;

/** Growable byte buffer; see ByteBuilder. */
class PacketBuffer extends ByteBuilder {}
