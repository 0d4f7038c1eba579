/*
 * A mode type that adds nothing to ModeBase.
 */
package FenraRel;

public class OffDefault
        extends ModeBase {
}
