package FenraRel;

/**
 * Maps XML security algorithm URIs to names (the XmlTransformer mapping).
 */
class AlgorithmMapper extends XmlTransformer {}
