package org.synorel.businessdata;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
		useSchema(connection, schema);
		try (InputStream ddl = TestDatabase.class.getResourceAsStream("/org/synorel/businessdata/schema.sql")) {
			connection.createStatement().execute(new String(ddl.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Makes the schema the connection's default one.
	 */
	public static void useSchema(Connection connection, String schema) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT set_config('search_path', ?, false)")) {
			ps.setString(1, schema);
			ps.executeQuery().close();
		}
	}

	public static void dropSchema(Connection connection, String schema) throws SQLException {
		connection.createStatement().execute(format(connection, "DROP SCHEMA %I CASCADE", schema));
	}

	/**
	 * Counts the rows of the package in every table of the connection's default schema.
	 */
	public static int rowsOfPackage(Connection connection, String packageId) throws SQLException {
		int count = 0;
		try (ResultSet tables = connection.createStatement().executeQuery("SELECT table_name "
				+ "FROM information_schema.columns WHERE table_schema = current_schema() AND column_name = 'pkg_no'")) {
			while (tables.next()) {
				try (PreparedStatement ps = connection.prepareStatement(
						format(connection, "SELECT count(*) FROM %I WHERE PKG_NO = ?", tables.getString(1)))) {
					ps.setString(1, packageId);
					try (ResultSet rs = ps.executeQuery()) {
						rs.next();
						count += rs.getInt(1);
					}
				}
			}
		}
		return count;
	}

	/**
	 * Gives the template with the identifier quoted into it by the server.
	 */
	private static String format(Connection connection, String template, String identifier) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT format(?, ?)")) {
			ps.setString(1, template);
			ps.setString(2, identifier);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		}
	}
}
