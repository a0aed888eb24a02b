package org.synorel.businessdata.component;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.synorel.businessdata.DataNotFoundException;
import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.db.DBRow;
import org.synorel.util.str.StringHelper;

/**
 * Common interface implementation.
 */
public class SKMComponentAccessImpl implements SKMComponentAccess {

  // ----- Members -----

  /**
   * 'component.access.properties' resource bundle.
   */
  private static ResourceBundle bundle;

  /**
   * Connection to database.
   */
  private DBConnectionAuto connection;

  /**
   * Name of the schema used in direct JDBC calls
   */
  private String schemaName;

  // ----- Getters/Setter -----

  /**
   * Returns cached connection to db
   * @return DBConnectionAuto
   */
  private DBConnectionAuto getConnection() {
    return this.connection;
  }

  /**
   * Sets cached connection to db
   * @param connection DBConnectionAuto
   */
  private void setConnection(DBConnectionAuto connection) {
    this.connection = connection;
  }

  /**
   * Returns schema name used in direct JDBC calls
   * @return String
   */
  private String getSchemaName() {
    return this.schemaName;
  }

  /**
   * Sets schema name
   * @param schemaName String
   */
  private void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  // ----- Private -----

  /**
   * Checks whether an object is null. Throws exception if yes.
   * @param obj Object
   * @param failMessage String
   * @throws NullPointerException
   */
  private void checkNotNull(Object obj, String failMessage) throws
      NullPointerException {
    // This throws NullPointerException with the given message, so callers can tell which argument
    // was missing.
    if (null == obj) {
      throw new NullPointerException(failMessage);
    }
  }

  // ----- Constructors -----

  /**
   * Default constructor
   * @throws NullPointerException
   */
  public SKMComponentAccessImpl() throws NullPointerException {
    checkNotNull(bundle, "Resource is not available(null)");
    this.connection = null;
    this.schemaName = null;
  }

  /**
   * Constructor that takes a connection
   * @param connection DBConnectionAuto
   * @throws NullPointerException
   */
  public SKMComponentAccessImpl(DBConnectionAuto connection) throws
      NullPointerException, SQLException {
    // The bundle check runs before the connection checks, so a missing bundle is reported first.
    this();
    checkNotNull(connection, "DB Connection");
    // Only DBConnectionTrans is checked for being closed. Other DBConnectionAuto connections are
    // accepted as they are.
    if (connection instanceof DBConnectionTrans &&
        ( (DBConnectionTrans) connection).isClosed()) {
      throw new SQLException(
          "SKMComponentAccess: Cannot use a closed connection");
    }
    setConnection(connection);

  }

  /**
   * Constructor that takes a connection and schema name.
   * @param connection DBConnectionAuto
   * @param schemaName String
   * @throws NullPointerException
   */
  public SKMComponentAccessImpl(DBConnectionAuto connection, String schemaName) throws
      NullPointerException, SQLException {
    this(connection);
    checkNotNull(schemaName, "Schema name");
    setSchemaName(schemaName);
  }

  // ----- Static initializers -----

  /**
   * Property bundle initialization
   */
  static {
    try {
      bundle = ResourceBundle.getBundle("org.synorel.businessdata.component.access",
                                        Locale.getDefault(),
                                        SKMComponentAccessImpl.class.
                                        getClassLoader());
    }
    catch (MissingResourceException mre) {
      // A missing bundle does not stop the class from loading. Instead, every constructor then
      // fails with NullPointerException, because they all chain to the default constructor.
      bundle = null;
    }
  }

  // ----- Implementation -----

  /**
   * Obtains a value for the given key in the bundle properties
   * @param key String
   * @return String
   */
  private String getBundleString(String key) throws DataNotFoundException {
    if (null != bundle) {
      // containsKey is checked first because getString throws MissingResourceException for an
      // absent key. Both an absent key and a null value become DataNotFoundException.
      String s = bundle.containsKey(key) ? bundle.getString(key) : null;
      if (null == s) {
        throw new DataNotFoundException("Failed to obtain a value for key = " +
                                        key);
      }
      return s;
    }
    throw new DataNotFoundException(
        "Failed to locate(read) the property file");
  }

  /**
   * Returns description for PIN calibration by component id. Uses cached
   * db connection.
   * @param componentId String
   * @return String
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public String getPINComponentDescription(String componentId) throws
      NullPointerException, DataNotFoundException, SQLException {
    // After the no-argument constructor the cached connection is null, so this throws
    // NullPointerException "DB Connection". After the one-argument constructor it throws
    // NullPointerException "Schema name".
    return getPINComponentDescription(getConnection(), getSchemaName(),
                                      componentId);
  }

  /**
   * Returns description for PIN calivration by component id. Used db connection
   * provided by the caller.
   * @param com DBConnectionAuto
   * @param componentId String
   * @return String
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public String getPINComponentDescription(DBConnectionAuto com,
                                           String schemaName,
                                           String componentId) throws
      NullPointerException, DataNotFoundException, SQLException {
    checkNotNull(com, "DB Connection");
    checkNotNull(schemaName, "Schema name");
    checkNotNull(componentId, "Component ID");
    // Get SQL and enclose componentId in single quotes
    String prepared = StringHelper.replaceInPattern(getBundleString(
        "businessdata.prod.pin_description")
        , TargetComponent.quoted( componentId), 1);
    // A null from replaceInPattern is reported as a malformed bundle template, not as missing
    // data.
    checkNotNull(prepared, "businessdata.prod.pin_description: malformed");
    // Replace schema name
    prepared = StringHelper.replaceInPattern(prepared, schemaName, 999);
    // Execute query
    DBRow [] rows = com.executeQuery(prepared).getAllRows();
    // An empty result is signalled with DataNotFoundException, never with null.
    if (0 == rows.length) {
      throw new DataNotFoundException("No records for component " + componentId + " retrieved");
    }
    // Only the first row is read. Any further rows are ignored.
    return rows[0].getString(1);
  }

  /**
   * Returns list of PINs associated with TUN. Used cached connection.
   * @param tun String
   * @return List<String>
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List<String> getPINIDList(String tun) throws NullPointerException,
      DataNotFoundException, SQLException {
    return getPINIDList(getConnection(), getSchemaName(), tun);
  }

  /**
   * Returns list of PINs associated with TUN. Used provided connection.
   * @param com DBConnectionAuto
   * @param tun String
   * @return List<String>
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List<String> getPINIDList(DBConnectionAuto com, String schemaName,
                                   String tun) throws
      NullPointerException, DataNotFoundException, SQLException {
    Vector<String> result = new Vector<String> ();
    checkNotNull(com, "DB Connection");
    checkNotNull(schemaName, "Schema name");
    checkNotNull(tun, "Component ID");
    // Enclose 'PIN', partial tun and tun pattern components in single quotes
    String prepared;
    // PIN
    String pinType = StringHelper.decorateWithQuotes("PIN");
    // Partial
    String partialTUN = TargetComponent.quoted(tun.substring(0, 6));
    // TUN pattern
    String tunPattern = TargetComponent.quoted(tun.substring(0, 14) +
        "%");
    // Get SQL
    prepared = StringHelper.replaceInPattern( getBundleString(
        "businessdata.prod.pin_list_by_tun"), schemaName, 999);
    checkNotNull(prepared, "businessdata.prod.pin_list_by_tun: malformed");
    // Insert TUN Pattern
    prepared = StringHelper.replaceInPattern(prepared, tunPattern, 1);
    checkNotNull(prepared, "businessdata.prod.pin_list_by_tun: malformed");
    // Insert 'pin type'
    prepared = StringHelper.replaceInPattern(prepared, pinType, 2);
    checkNotNull(prepared, "businessdata.prod.pin_list_by_tun: malformed");
    // Insert 'partial TUN'
    prepared = StringHelper.replaceInPattern(prepared, partialTUN, 3);
    checkNotNull(prepared, "businessdata.prod.pin_list_by_tun: malformed");
    // Execute query
    DBRow[] rows = com.executeQuery(prepared).getAllRows();
    // An empty result throws DataNotFoundException, so a returned list always holds at least one
    // PIN, in row order.
    if (0 < rows.length) {
      for (DBRow row : rows) {
        result.add(row.getString(1));
      }
    }
    else {
      throw new DataNotFoundException("No PINs for TUN = " + tun);
    }
    return result;
  }

  /**
   * Returns list of accession numbers for PIN. Used cached connection.
   * @param pin String
   * @return List
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List getAccNumList4PIN(String pin) throws NullPointerException,
      DataNotFoundException, SQLException {
    // This reads the fields directly rather than through the getters; the effect is the same.
    return getAccNumList4PIN(this.connection, this.schemaName, pin);
  }

  /**
   * Returns List of of accession numbers for PIN. Requires connection
   * object.
   * @param com DBConnectionAuto
   * @param pin String
   * @return List
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List getAccNumList4PIN(DBConnectionAuto com, String schemaName, String pin) throws
      NullPointerException, DataNotFoundException, SQLException {
    Vector result = new Vector();
    checkNotNull(com, "DB Connection");
    checkNotNull(schemaName, "Schema name");
    checkNotNull(pin, "Component ID");
    // Get SQL
    String sql = StringHelper.replaceInPattern( getBundleString(
        "businessdata.prod.accession_list_by_pin"), schemaName, 999);
    checkNotNull(sql, "businessdata.prod.accession_list_by_pin: malformed");
    sql = StringHelper.replaceInPattern( sql, TargetComponent.quoted( pin), 1);
    checkNotNull(sql, "businessdata.prod.accession_list_by_pin: malformed");
    // Execute query
    DBRow [] rows = com.executeQuery(sql).getAllRows();
    // An empty result throws DataNotFoundException, so the returned list is never empty.
    if (0 < rows.length) {
      for (DBRow row : rows) {
        result.add(row.getString(1));
      }
    }
    else {
      throw new DataNotFoundException("No acc numbers for PIN = " + pin);
    }
    return result;
  }

  /**
   * Given component code (e.g., TUN) and Accession number, returns list of
   * block codes.
   * <p>
   * For example, component code = 'VQR84DRQW4567', accession number = '0008272517'
   * block codes will include "A", "B", ..., "G"
   * @param tun String
   * @param accNum For example '0000141971'
   * @return List
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List getBlockCodes4AccNum(String tun, String accNum) throws
      NullPointerException, DataNotFoundException, SQLException {
    return getBlockCodes4AccNum(this.connection, this.schemaName, tun, accNum);
  }

  /**
   * Given component code (e.g., TUN) and Accession number, returns list of
   * block codes.
   * @param com DBConnectionAuto
   * @param tun String
   * @param accNum For example '0000141971'
   * @return List
   * @throws NullPointerException
   * @throws DataNotFoundException
   * @throws SQLException
   */
  public List getBlockCodes4AccNum(DBConnectionAuto com, String schemaName,
                                   String tun, String accNum) throws
      NullPointerException, DataNotFoundException, SQLException {
    Vector result = new Vector();
    checkNotNull(com, "DB Connection");
    checkNotNull(schemaName, "Schema name");
    checkNotNull(tun, "Component ID");
    checkNotNull(accNum, "Accession number");
    String sql = StringHelper.replaceInPattern( getBundleString(
        "businessdata.prod.block_code_list_by_accnum"), schemaName, 999);
    checkNotNull(sql, "businessdata.prod.block_code_list_by_accnum: malformed");
    // Replace accession number
    sql = StringHelper.replaceInPattern(sql, TargetComponent.quoted( accNum), 1);
    checkNotNull(sql, "businessdata.prod.block_code_list_by_accnum: malformed");
    // Replace TUN
    sql = StringHelper.replaceInPattern(sql, TargetComponent.quoted( tun), 83);
    checkNotNull(sql, "businessdata.prod.block_code_list_by_accnum: malformed");
    // Execute query
    DBRow [] rows = com.executeQuery(sql).getAllRows();
    // An empty result throws DataNotFoundException, so the returned list is never empty.
    if (0 < rows.length) {
      for (DBRow row : rows) {
        // Only the second character of each block code value is kept, so "1B" yields "B". A value
        // shorter than two characters throws StringIndexOutOfBoundsException.
        result.add(row.getString(1).substring(1, 2));
      }
    }
    else {
      throw new DataNotFoundException("No block code found for PIN = " + tun +
                                      "; accnum = " + accNum);
    }
    return result;
  }

}
