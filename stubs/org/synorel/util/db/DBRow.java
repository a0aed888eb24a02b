// Stand-in for the org.synorel.util library (not available): one row of a query's result.
package org.synorel.util.db;

import java.util.Date;

/**
 * Values of one row; columns are counted from 1.
 */
public class DBRow {
	private final Object[] values;

	public DBRow(Object[] values) {
		this.values = values;
	}

	public String getString(int column) {
		Object value = values[column - 1];
		return null == value ? null : value.toString();
	}

	public int getInt(int column) {
		return ((Number) values[column - 1]).intValue();
	}

	public double getDouble(int column) {
		return ((Number) values[column - 1]).doubleValue();
	}

	public byte[] getBytes(int column) {
		return (byte[]) values[column - 1];
	}

	public Date getDate(int column) {
		Object value = values[column - 1];
		return null == value ? null : new Date(((Date) value).getTime());
	}
}
