/*
 * Stores connection settings and looks them up by a string token.
 */
package FenraRel;

public interface ValueRegistry
{
    ConnectionSettings lookup(String token);
    void register(ConnectionSettings data);
}
