// Stand-in for the org.synorel.util library (not available): the rows a query returned.
package org.synorel.util.db;

/**
 * All rows read by a query.
 */
public class DBData {
	private final DBRow[] rows;

	public DBData(DBRow[] rows) {
		this.rows = rows;
	}

	public DBRow[] getAllRows() {
		return rows;
	}

	public int getNumberRows() {
		return rows.length;
	}

	/**
	 * @param index row number, counting from 1
	 */
	public DBRow getRowAt(int index) {
		return rows[index - 1];
	}
}
