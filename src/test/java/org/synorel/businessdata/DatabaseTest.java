/*
 * Gives each test class one connection, a DBConnectionAuto over it and a schema of its own for all
 * its tests.
 */
package org.synorel.businessdata;

import java.sql.Connection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.synorel.util.db.DBConnectionAuto;

/**
 * A test class that works in a fresh schema of its own, dropped after its tests.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class DatabaseTest {
	/**
	 * The lower-cased class name plus the current milliseconds keeps classes and runs apart.
	 */
	protected final String schema = getClass().getSimpleName().toLowerCase() + "_" + System.currentTimeMillis();
	protected Connection connection;
	protected DBConnectionAuto db;

	/**
	 * The PER_CLASS lifecycle lets these instance methods run once per class; db is built only
	 * after the new schema is the connection's default.
	 */
	@BeforeAll
	void createSchema() throws Exception {
		connection = TestDatabase.connect();
		TestDatabase.createSchema(connection, schema);
		db = new DBConnectionAuto(connection);
	}

	@AfterAll
	void dropSchema() throws Exception {
		TestDatabase.dropSchema(connection, schema);
		connection.close();
	}
}
