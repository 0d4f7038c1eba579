/*
 * Wraps one physical JDBC connection for a pool. getConnection returns a dynamic proxy over that
 * connection. Closing a proxy closes only that handle and notifies the registered listeners once,
 * while close() closes the physical connection under every handle.
 */
package cdata.jdbc.googlecloudstorage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection held for a pool. getConnection hands out a handle to it; closing the
 * handle leaves the physical connection open and tells the listeners, while close() on the pooled
 * connection closes the physical one.
 */
public class GoogleCloudStoragePooledConnection implements PooledConnection
{
  private final Connection connection;
  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();

  public GoogleCloudStoragePooledConnection(Connection connection)
  {
    this.connection = connection;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    // A new handle is refused once the physical connection is closed, for example after close().
    if (this.connection.isClosed()) {
      throw new SQLException("The pooled connection is closed.");
    }
    InvocationHandler handler = new InvocationHandler() {
      // The flag belongs to each handle, so closing one handle leaves the others from this pooled
      // connection usable.
      private boolean closed;

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        String name = method.getName();
        if (name.equals("close")) {
          // A repeated close is ignored, so listeners hear about each handle at most once.
          if (!this.closed) {
            this.closed = true;
            fireClosed();
          }
          return null;
        }
        if (name.equals("isClosed")) {
          // Reports true when this handle is closed or when the physical connection is.
          return Boolean.valueOf(this.closed || connection.isClosed());
        }
        if (this.closed) {
          throw new SQLException("The connection is closed.");
        }
        try {
          return method.invoke(connection, args);
        } catch (InvocationTargetException e) {
          // Unwraps the reflection wrapper, so callers see the exception thrown by the physical
          // connection itself.
          throw e.getCause();
        }
      }
    };
    return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, handler);
  }

  private void fireClosed()
  {
    ConnectionEvent event = new ConnectionEvent(this);
    // Iterates over a copy, so a listener may remove itself during the callback without disturbing
    // the loop.
    for (ConnectionEventListener listener : new Vector<ConnectionEventListener>(this.listeners)) {
      listener.connectionClosed(event);
    }
  }

  @Override
  public void close() throws SQLException
  {
    this.connection.close();
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener)
  {
    this.listeners.add(listener);
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    this.listeners.remove(listener);
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener)
  {
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener)
  {
  }
}
