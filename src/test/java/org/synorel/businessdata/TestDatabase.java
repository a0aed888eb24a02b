package org.synorel.businessdata;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the test database and a fresh schema holding the library's tables.
 */
public class TestDatabase {

	/**
	 * Connects with the system properties db.url and db.user.
	 */
	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"),
				System.getProperty("db.user", "postgres"), null);
	}

	/**
	 * Creates a schema of that name, makes it the connection's default and loads the DDL into it.
	 */
	public static void createSchema(Connection connection, String schema) throws Exception {
		connection.createStatement().execute(format(connection, "CREATE SCHEMA %I", schema));
		// Set before the DDL so its unqualified tables land in the new schema.
		useSchema(connection, schema);
		try (InputStream ddl = TestDatabase.class.getResourceAsStream("/org/synorel/businessdata/schema.sql")) {
			// The whole file goes in one execute, so it may hold several statements.
			connection.createStatement().execute(new String(ddl.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Makes the schema the connection's default one.
	 */
	public static void useSchema(Connection connection, String schema) throws SQLException {
		// false makes the setting last for the session, not only the current transaction.
		column(connection, "SELECT set_config('search_path', ?, false)", schema);
	}

	public static void dropSchema(Connection connection, String schema) throws SQLException {
		connection.createStatement().execute(format(connection, "DROP SCHEMA %I CASCADE", schema));
	}

	/**
	 * Gives the first column of the rows of a query, binding the values in order.
	 */
	public static List<String> column(Connection connection, String sql, String... values) throws SQLException {
		List<String> column = new ArrayList<String>();
		try (PreparedStatement ps = bind(connection, sql, values); ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				column.add(rs.getString(1));
		}
		return column;
	}

	/**
	 * Runs an update, binding the values in order.
	 */
	public static void update(Connection connection, String sql, String... values) throws SQLException {
		try (PreparedStatement ps = bind(connection, sql, values)) {
			ps.executeUpdate();
		}
	}

	private static PreparedStatement bind(Connection connection, String sql, String... values) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		return ps;
	}

	/**
	 * Counts the rows of the package in every table of the connection's default schema.
	 */
	public static int rowsOfPackage(Connection connection, String packageId) throws SQLException {
		int count = 0;
		try (ResultSet tables = connection.createStatement().executeQuery("SELECT table_name "
				+ "FROM information_schema.columns WHERE table_schema = current_schema() AND column_name = 'pkg_no'")) {
			while (tables.next()) {
				// count(*) is read back through getString, hence the parse.
				count += Integer.parseInt(column(connection,
						format(connection, "SELECT count(*) FROM %I WHERE PKG_NO = ?", tables.getString(1)), packageId).get(0));
			}
		}
		return count;
	}

	/**
	 * Gives the template with the identifier quoted into it by the server.
	 */
	private static String format(Connection connection, String template, String identifier) throws SQLException {
		// The server does the quoting, so it follows the server's own rules.
		return column(connection, "SELECT format(?, ?)", template, identifier).get(0);
	}
}
