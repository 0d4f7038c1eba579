/*
 * Declares an availability check and a getter that returns the value as an Object.
 */
package FenraRel;

interface ValueProvider
{
	public boolean isAvailable();

	public Object getValue();
}
