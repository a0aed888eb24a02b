package org.synorel.businessdata;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.Inflater;

import org.synorel.businessdata.component.IBTComponentAccessImpl;
import org.synorel.businessdata.component.TargetComponent;
import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBRow;
import org.synorel.util.str.StringHelper;

/**
 * Package holding common routine used in business data classes
 */
public class BusinessUtils {
	/**
	 * Throws NullPointerException if the specified object is null. Message is
	 * used to decorate the exceptions.
	 * 
	 * @param obj
	 *            Object under test
	 * @param msg
	 *            Exception's message
	 * @throws NullPointerException
	 */
	public static void pukeAtNull(Object obj, String msg)
			throws NullPointerException {
		if (null == obj)
			throw (new java.lang.NullPointerException(msg));
	}

	/**
	 * Routine meant to decompress packaged component. The expected decompressed
	 * size is passed as parameter. If the actual obtained size differs, the
	 * routine returns null.
	 * 
	 * @param originalData
	 *            Data to be uncompressed
	 * @param expectedDataSize
	 *            Expected data size for writing to destination file
	 * @return Uncompressed data, or null if the uncompressed size does not
	 *         match the expected size
	 * @throws Exception
	 *             Decompression error
	 */
	public static byte[] uncompressData(byte[] originalData,
			int expectedDataSize) throws Exception {
		// Stays null unless the length check passes and at least one byte was produced.
		byte[] result = null;
		// allocate space for destination buffer
		byte[] dest = new byte[expectedDataSize + 20];
		// create inflater
		Inflater decompresser = new Inflater();
		// plug in source data
		decompresser.setInput(originalData);
		// do actual decompression; the inflater is ended even when the data is corrupt
		int resultLength;
		try {
			resultLength = decompresser.inflate(dest);
		} finally {
			decompresser.end();
		}
		// A single inflate() call is trusted to produce all output; any stream that decompresses
		// to a different length, longer or shorter, yields null rather than partial data.
		if (resultLength != expectedDataSize)
			return null;
		// When expectedDataSize is 0 and nothing is inflated, the method returns null, the same
		// value used for a size mismatch.
		if (resultLength > 0) {
			result = new byte[resultLength];
			System.arraycopy(dest, 0, result, 0, resultLength);
		}

		return result;
	}

	/**
	 * Throws DataNotFoundException if value of the property is null
	 * @param propValue  Value of the property
	 * @param propName   Property name
	 * @throws DataNotFoundException
	 */
	public static void pukeAtProperty(String propValue, String propName)
			throws DataNotFoundException {
		if (null == propValue)
			throw (new DataNotFoundException("Property not found: " + propName));
	}

	/**
	 * Routine to form SQL query from the pattern. Substitute specified schema
	 * and package and test name
	 * 
	 * @param pattern
	 *            Pattern to which values are to be substituted
	 * @param schema
	 *            Schema to substitute
	 * @param pkgId
	 *            Package ID
	 * @param parentId
	 *            testID
	 * @return Query expression formed based on the passed info
	 */
	public static String formQuery(String pattern, String schema, String pkgId,
			String parentId) {
		String pkg = TargetComponent.quoted(pkgId);
		String parent = TargetComponent.quoted(parentId);
		// Placeholder 0 takes the quoted package ID, 1 the quoted parent ID (quotes inside doubled)
		// and 999 the schema, which is inserted without quotes.
		String ret = StringHelper.replaceInPattern(pattern, pkg, 0);
		ret = StringHelper.replaceInPattern(ret, parent, 1);
		ret = StringHelper.replaceInPattern(ret, schema, 999);

		return ret;
	}

	/**
	 * Routine to run specified query via passed DB connection. Check that query
	 * has returned at least one record. Routine is meant for convenient usage
	 * in IBT business data classes.
	 * 
	 * @param conn
	 *            Connection to use
	 * @param query
	 *            Query to execute
	 * @param qname
	 *            Name for the query for error reporting and logging needs
	 * @return List of returned rows
	 * @throws DataNotFoundException
	 *             Query execution did not throw DB exception but no rows were
	 *             returned
	 * @throws SQLException
	 *             Query execution error
	 */
	public static List<String> runQuery(DBConnectionAuto conn, String query,
			String qname) throws DataNotFoundException, SQLException {
		// Only the first column of each row is read; any further columns are ignored.
		DBRow[] rows = conn.executeQuery(query).getAllRows();
		// An empty result is treated as an error here, unlike runQueryRecursively, which just adds
		// nothing.
		if (0 == rows.length)
			throw (new DataNotFoundException(qname + " : no records retrieved"));
		List<String> result = new ArrayList<String>(rows.length);
		for (DBRow row : rows)
			result.add(row.getString(1));

		return result;

	}

	/**
	 * Routine to see if there is case-insensitive match of the passed object
	 * (string) match among members of the array
	 * 
	 * @param array
	 *            Array to check if it contains such values
	 * @param value
	 *            Tested value
	 * @return true if there is an element in the array that equalsIgnoreCase
	 *         matches the passed value
	 */
	public static boolean isPartOfStringArray(String[] array, String value) {
		boolean result = false;
		// A null array or null value counts as no match instead of throwing.
		if ((null == array) || (null == value))
			return result;
		for (String item : array) {
			if (value.equalsIgnoreCase(item))
				return true;
		}

		return result;
	}

	/**
	 * Routine to extract property either from passed Properties object, or from
	 * passed resource bundle. The Properties object is used if it is not null.
	 * 
	 * @param key
	 *            Key for the property to fetch
	 * @param properties
	 *            Object where property is located
	 * @param rb
	 *            Resource bundle used when no Properties object is passed
	 * @return Property value
	 * @throws DataNotFoundException
	 *             Neither Properties nor resource bundle was passed
	 */
	public static String obtainProperty(String key, Properties properties,
			ResourceBundle rb) throws DataNotFoundException {
		String propVal;
		// A non-null Properties object wins even when the key is absent from it, so a missing key
		// returns null without consulting the resource bundle.
		if (null != properties)
			propVal = properties.getProperty(key);
		else if (null != rb)
			propVal = rb.getString(key);
		else
			throw (new DataNotFoundException("No resources available"));
		return propVal;
	}

	/**
	 * Routine to determine if component will be encrypted, based on its type.
	 * 
	 * @param compntId
	 *            Component ID to check for being encryptable
	 * @return true/false depending on whether component should be encrypted
	 */
	public static boolean isEncryptable(String compntId) {
		boolean result = false;
		for (String item : IBTComponentAccessImpl.TYPES_TO_ENCRYPT)
			if (compntId.substring(17, 20).equals(item)) {
				result = true;
				break;
			}

		return result;
	}

	/**
	 * Recursive routine to extract all components along the hierarchy. User
	 * should pass query where 1st parameter is for current test and 2nd for
	 * subtest. Routine replaces both parameters in recursive calls.
	 * 
	 * @param conn
	 *            Connection to use
	 * @param schema
	 *            Schema (DB) to use
	 * @param query
	 *            SQL query to retrieve children of one component
	 * @param prefix
	 *            Test specified in the query looking for its children
	 * @param subtest
	 *            Currently processed item
	 * @param result
	 *            List to add children into
	 * @throws NullPointerException
	 *             Non-initialized parameter
	 * @throws DataNotFoundException
	 * @throws SQLException
	 *             Error while running query
	 */
	public static void runQueryRecursively(DBConnectionAuto conn,
			String schema, String query, String prefix, String subtest,
			ArrayList<String> result) throws NullPointerException,
			DataNotFoundException, SQLException {
		// Every argument is checked on each recursive call, so a null from the first column of a
		// row fails at the next level as a NullPointerException naming "Component ID".
		pukeAtNull(conn, "DB Connection");
		pukeAtNull(schema, "Schema");
		pukeAtNull(query, "Select query");
		pukeAtNull(prefix, "Package ID");
		pukeAtNull(subtest, "Component ID");
		pukeAtNull(result, "List to fill");

		// form query
		String pkg = TargetComponent.quoted(prefix);
		String cmp = TargetComponent.quoted(subtest);
		// Placeholders are filled as in formQuery: 0 is the package, 1 is the current component
		// and 999 is the schema.
		String q = StringHelper.replaceInPattern(query, pkg, 0);
		q = StringHelper.replaceInPattern(q, cmp, 1);
		q = StringHelper.replaceInPattern(q, schema, 999);

		// execute query, return all its elements
		DBRow[] rows = conn.executeQuery(q).getAllRows();
		for (DBRow r : rows) {
			// for each item call this method recursively with item = subtest
			// to collect all descendants
			String element = r.getString(1);
			// Depth-first order: each child is added before its own descendants. Nothing stops a
			// cycle in the data, which would recurse until the stack overflows.
			result.add(element);
			runQueryRecursively(conn, schema, query, prefix, element, result);
		}
	}

	/**
	 * Version of the ArrayList that allows for insertion of only unique values
	 */
	public static class ArrayListNoDups extends ArrayList<String> {
		public ArrayListNoDups() {
			super();
		}

		/**
		 * Goes through the overriding add, so duplicates in lst are collapsed and the first
		 * occurrence is kept.
		 */
		public ArrayListNoDups(List<String> lst) {
			super();
			if (null != lst)
				for (String item : lst)
					this.add(item);
		}

		@Override
		public boolean add(String object) {
			// contains() makes each insertion a linear scan. The method returns true even when a
			// duplicate is dropped.
			if (!this.contains(object))
				super.add(object);
			return true;
		}

	}
}
