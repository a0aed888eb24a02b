/*
 * Declares the production lookups: a PIN component's description, the PIN IDs of a tun, a PIN's
 * accession numbers and the block codes of an accession number within a tun. Each has one form
 * with only the keys and one that also takes a DBConnectionAuto and a schema name. All of them
 * declare DataNotFoundException for a lookup with no data.
 */
package org.synorel.businessdata.component;

import java.sql.SQLException;
import java.util.List;

import org.synorel.businessdata.DataNotFoundException;
import org.synorel.util.db.DBConnectionAuto;

/**
 * Common interface for the production (SKM) lookups.
 */
public interface SKMComponentAccess {

	public String getPINComponentDescription(String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public String getPINComponentDescription(DBConnectionAuto com, String schemaName, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getPINIDList(String tun) throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getPINIDList(DBConnectionAuto com, String schemaName, String tun)
			throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * Raw List here and in getBlockCodes4AccNum: the element type isn't declared, so callers cast
	 * what they read.
	 */
	public List getAccNumList4PIN(String pin) throws NullPointerException, DataNotFoundException, SQLException;

	public List getAccNumList4PIN(DBConnectionAuto com, String schemaName, String pin)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List getBlockCodes4AccNum(String tun, String accNum)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List getBlockCodes4AccNum(DBConnectionAuto com, String schemaName, String tun, String accNum)
			throws NullPointerException, DataNotFoundException, SQLException;
}
