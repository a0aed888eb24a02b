// Stand-in for the org.synorel.util library (not available): a JDBC connection in auto-commit mode.
package org.synorel.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on a JDBC connection and hands back all rows read.
 */
public class DBConnectionAuto {
	protected final Connection connection;

	public DBConnectionAuto(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Runs a query and reads all its rows.
	 */
	public DBData executeQuery(String query) throws SQLException {
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(query)) {
			int columns = rs.getMetaData().getColumnCount();
			List<DBRow> rows = new ArrayList<DBRow>();
			while (rs.next()) {
				Object[] values = new Object[columns];
				for (int i = 0; i < columns; i++)
					values[i] = rs.getObject(i + 1);
				rows.add(new DBRow(values));
			}
			return new DBData(rows.toArray(new DBRow[0]));
		}
	}

	/**
	 * Runs an update and gives the number of rows it touched.
	 */
	public int executeUpdate(String query) throws SQLException {
		try (Statement st = connection.createStatement()) {
			return st.executeUpdate(query);
		}
	}

	/**
	 * Runs an update binding the values in order; byte[] values go to bytea.
	 */
	public int executePreparedUpdate(String query, Object[] values) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(query)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}
}
