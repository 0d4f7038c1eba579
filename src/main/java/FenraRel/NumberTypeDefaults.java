/*
 * A number type preset through configure(10, 4, false) and type flags 0x3.
 */
package FenraRel;

class NumberTypeDefaults extends NumberType {
    public NumberTypeDefaults() {
        configure(10, 4, false);
        typeFlags = 0x3;
    }
}
