// Stand-in for the org.synorel.util library (not available): a JDBC connection with auto-commit off.
package org.synorel.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connection whose work is committed or rolled back by its owner.
 */
public class DBConnectionTrans extends DBConnectionAuto {

	public DBConnectionTrans(Connection connection) throws SQLException {
		super(connection);
		connection.setAutoCommit(false);
	}

	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}
}
