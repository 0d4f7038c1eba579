/*
 * A NumberType subtype with kind (13, 1) whose text comes from asString.
 */
package FenraRel;

class StringValueNode extends NumberType {
    public StringValueNode() {
        setKind(13, 1);
    }

    public String getText() {
        return asString();
    }
}
