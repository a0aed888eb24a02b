// Stand-in for the org.synorel.util library (not available): string helpers for building SQL.
package org.synorel.util.str;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {

	/**
	 * Wraps a value in single quotes; null gives the SQL literal null.
	 */
	public static String decorateWithQuotes(String value) {
		return null == value ? "null" : "'" + value + "'";
	}

	/**
	 * Puts the value in place of every {n} of the pattern; a pattern without {n} comes back
	 * unchanged and a null pattern gives null.
	 */
	public static String replaceInPattern(String pattern, String value, int n) {
		return null == pattern ? null : pattern.replace("{" + n + "}", String.valueOf(value));
	}

	/**
	 * Gives a PostgreSQL timestamp expression for the date, time of day included.
	 */
	public static String javaDate2OracleDate(Date date) {
		return "TO_TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
				+ "', 'YYYY-MM-DD HH24:MI:SS')";
	}

	public static String getStackTrace(Throwable th) {
		StringWriter out = new StringWriter();
		th.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
