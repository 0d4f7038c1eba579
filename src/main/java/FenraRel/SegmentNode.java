package FenraRel;

/**
 * A segment's place in the tree of a parsed EDI document.
 */
class SegmentNode
{
}
