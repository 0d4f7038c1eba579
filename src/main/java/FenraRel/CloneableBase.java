/*
 * Abstract Cloneable root with a package-private constructor, so only same-package classes extend
 * it.
 */
package FenraRel;

public abstract class CloneableBase implements Cloneable {

    CloneableBase() {
    }

};
