/*
 * Bundles four Value slots as public fields, each starting with its own new instance.
 */
package FenraRel;

class FieldHolder {
    public Value slotA = new Value();
    public Value slotB = new Value();
    public Value slotC = new Value();
    public Value slotD = new Value();
}
