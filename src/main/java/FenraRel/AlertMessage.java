/*
 * Message subclass whose constructor only sets its type code to 161.
 */
package FenraRel;

class AlertMessage extends MessageBase {
    public AlertMessage() {
        super();
        this.type = 161;
    }
}
