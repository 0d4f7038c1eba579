/*
 * Declares one method that opens a DataSession from a server, a database and a user name and
 * password.
 */
package FenraRel;

public interface ConnectionFactory {
    DataSession createSession(String server, String database, String user, String password) throws Exception;
}
