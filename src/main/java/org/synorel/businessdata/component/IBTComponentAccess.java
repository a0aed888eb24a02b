/*
 * Declares the lookups and block writes on a package's components. The lookups cover blocked,
 * pinned and child components, a component's stored value, block checks, a package's delivery and
 * release data, and the accession numbers of item tables. Most operations come in two forms. One
 * takes only business keys. The other also takes a DBConnectionAuto and a schema name, so the
 * caller picks the connection and schema it runs on. Every method declares DataNotFoundException
 * for a lookup that finds no data, next to SQLException and NullPointerException.
 */
package org.synorel.businessdata.component;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.synorel.businessdata.DataNotFoundException;
import org.synorel.util.db.DBConnectionAuto;

/**
 * The interface for access to components, their data and their blocking records.
 */
public interface IBTComponentAccess {

	/**
	 * BlockingTest expects the distinct IDs of the package's blocked components, in the order CTL,
	 * GIF, TST for its data, and a DataNotFoundException once the package has no blocking record
	 * left.
	 */
	public List<String> getBlockedComponents4Package(String packageId)
			throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * pinId picks blocking records by their PIN; BlockingTest expects a DataNotFoundException for
	 * a PIN that no record of the package carries.
	 */
	public List<String> getPinnedItems(String packageId, String pinId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getPinnedItems(DBConnectionAuto connection, String schemaName, String packageId, String pinId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getAllChildrenIDListOfType(DBConnectionAuto connection, String schemaName, String packageId,
			String compId, String type) throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * Gives the content as it was before compression and encryption: StoreTest reads back
	 * compressed, password-encrypted values, among them 1 MiB of random bytes, and expects the
	 * bytes it stored. Asked for version 000 of an ID, it gave the content of CTL003 while CTL001
	 * also existed. ComponentIDException is declared for an ID that ComponentID rejects.
	 */
	public byte[] getComponentValue(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException, ComponentIDException;

	public byte[] getComponentValue(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException, ComponentIDException;

	/**
	 * BlockingTest expects true while some block's date range covers the current time, a block on
	 * an ancestor two levels up included. It expects false for a range that is already over, for a
	 * record without dates and for a block on another package.
	 */
	public boolean isBlocked(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlocked(DBConnectionAuto connection, String schemaName, String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedScore(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedScore(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedAdmin(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedAdmin(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedRightAnswered(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedRightAnswered(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedRightSeen(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isBlockedRightSeen(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * Writes one blocking record with the dates and percent given. BlockingTest finds code 1 for
	 * it and a null pinId stored as no PIN, while a null pinId on a right-if-seen block becomes
	 * '*'. Right-if-seen, right-if-answered and theta blocks get codes 2, 3 and 4.
	 */
	public void blockScore(String packageId, String componentId, String pinId, Date startDate, Date endDate,
			Double percent) throws NullPointerException, DataNotFoundException, SQLException;

	public void blockScore(DBConnectionAuto connection, String schemaName, String packageId, String componentId,
			String pinId, Date startDate, Date endDate, Double percent)
			throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * Only the connection form is declared; BlockingTest finds the record stored with code 3 and
	 * the PIN passed in.
	 */
	public void blockRightIfAnswered(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId, String pinId, Date startDate, Date endDate, Double percent)
			throws NullPointerException, DataNotFoundException, SQLException;

	public Date getLatestDeliveryDate(String packageId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public Date getLatestDeliveryDate(DBConnectionAuto connection, String schemaName, String packageId)
			throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * Raw List: the element type isn't declared, so callers must cast each element.
	 */
	public List getUniqueItemIDList(DBConnectionAuto connection, String schemaName, String packageId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getAllPackages4Program(String programId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getAllPackages4Program(DBConnectionAuto connection, String schemaName, String programId)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isPackageReleased(String contentPackageID)
			throws NullPointerException, DataNotFoundException, SQLException;

	public boolean isPackageReleased(DBConnectionAuto connection, String schemaName, String contentPackageID)
			throws NullPointerException, DataNotFoundException, SQLException;

	/**
	 * BlockingTest expects the AccNum values of an item-table component in document order. They
	 * are read from Item attributes normally and from nested AccNum elements once the package's
	 * IPK_FLG is set to X, the two layouts that ItemTableDataAccess reads.
	 */
	public List<String> getAllAccNumFromTable(DBConnectionAuto connection, String schemaName, String packageId,
			String componentId) throws NullPointerException, DataNotFoundException, SQLException;

	public List<String> getAllAccNumFromTable(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException;
}
