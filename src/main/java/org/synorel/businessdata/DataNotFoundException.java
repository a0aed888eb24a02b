package org.synorel.businessdata;

/**
 * Thrown when a query or a resource gives no data.
 */
public class DataNotFoundException extends Exception {

	/**
	 * Checked, so every caller of a lookup has to handle an empty result.
	 */
	public DataNotFoundException(String msg) {
		super(msg);
	}
}
