package FenraRel;

/** OpenPGP helpers; see CryptoUtils. */
class CoreUtil extends CryptoUtils {}
