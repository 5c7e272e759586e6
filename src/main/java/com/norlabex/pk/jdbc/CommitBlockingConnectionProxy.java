package com.norlabex.pk.jdbc;

import com.norlabex.common.util.logging.ShipsLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Firstly, blocks commits so that all database operations will be within one transaction.<br>
 * Secondly, we only allow autocommit to be set to false, as we assume that we are in a transaction
 * <br>
 */
class CommitBlockingConnectionProxy {

	/**
	 * Wraps the passed in connection with a connection proxy that suppresses commits but allows the
	 * autoCommit to be set to true.
	 */
	public static Connection wrapConnection(Connection connection) {
		// Read before forcing manual commit, so the proxy first reports the caller's original
		// setting.
		boolean wrappedConnectionAutoCommit = getAutoCommit(connection);
		// The real connection is switched to manual commit, and commit is swallowed by the proxy,
		// so no commit through the proxy reaches the database.
		prepareConnectionForTransactions(connection);

		InvocationHandler handler = new CommitBlockingProxyInvoker(connection, wrappedConnectionAutoCommit);

		// Proxy implements only Connection; driver-specific interfaces are not exposed.
		ClassLoader cl = Connection.class.getClassLoader();
		final Class[] types = { Connection.class };
		return (Connection) Proxy.newProxyInstance(cl, types, handler);
	}

	private static boolean getAutoCommit(Connection connection) {
		boolean autoCommit;
		try {
			autoCommit = connection.getAutoCommit();
		} catch (SQLException e) {
			ShipsLog.out.asError("Could not get autocommit whilst wrapping connection");
			ShipsLog.out.asError(e);
			// When the real setting cannot be read, the proxy reports true.
			autoCommit = true; // default value
		}
		return autoCommit;
	}

	private static void prepareConnectionForTransactions(Connection connection) {
		try {
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			ShipsLog.out.asError("Could not set autocommit whilst wrapping connection");
			ShipsLog.out.asError(e);
		}
	}

	/**
	 * Proxy that delegates to the wrapped connection and ignores commits.
	 */
	private static class CommitBlockingProxyInvoker implements InvocationHandler {
		private Connection connection;
		private boolean autoCommit;

		/**
		 * Ctor that takes a connection to wrap.
		 * 
		 * @param connection the connection to wrap
		 * @param defaultAutoCommit default value for auto commit
		 */
		private CommitBlockingProxyInvoker(Connection connection, boolean defaultAutoCommit) {
			this.connection = connection;
			this.autoCommit = defaultAutoCommit;
		}

		/**
		 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String methodName = method.getName();

			// Commit is swallowed and never reaches the wrapped connection.
			if (methodName.equals("commit")) {
				return null;
			} else if (methodName.equals("setAutoCommit") ) {
				// Only recorded for getAutoCommit. It is never forwarded, so the real connection
				// keeps the value set at wrap time.
				this.autoCommit = ((Boolean)args[0]).booleanValue();
				return null;
			} else if (methodName.equals("getAutoCommit")) {
				return this.autoCommit;
			} else if (methodName.equals("hashCode")) {
				// Hash code comes from the handler, not the wrapped connection.
				return hashCode();
			} else if (methodName.equals("equals")) {
				return proxy == args[0];
			}
			// All other calls, including rollback and close, go to the real connection.
			try {
				return method.invoke(this.connection, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
