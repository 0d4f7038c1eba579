package FenraRel;

/** OpenPGP helpers; see CryptoUtils. */
class AlgorithmNames extends CryptoUtils {}
