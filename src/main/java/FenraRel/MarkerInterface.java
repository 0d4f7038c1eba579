/*
 * Declares no members; types mark themselves by implementing it.
 */
package FenraRel;

interface MarkerInterface {
}
