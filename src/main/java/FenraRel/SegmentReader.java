package FenraRel;

/**
 * The source the segments of an EDI document are read from.
 */
class SegmentReader
{
}
