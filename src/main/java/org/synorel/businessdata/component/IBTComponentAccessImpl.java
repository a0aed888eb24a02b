package org.synorel.businessdata.component;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.crypto.SecretKey;
import javax.xml.parsers.ParserConfigurationException;

import org.synorel.businessdata.BusinessUtils;
import org.synorel.businessdata.DataNotFoundException;
import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.db.DBData;
import org.synorel.util.db.DBRow;
import org.synorel.util.encryption.SecretKeyEncryption;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * This class represents access to Component IDs, component data and blocking
 * records in the Content Management Server database.
 * <p>
 * Component ID is a 23 character alphanumeric string that refers to directive,
 * TUN, stimulus, etc. Its type (CTL, STE, DIR, etc.) is obtained through
 * ComponentID.
 * </p>
 * <p>
 * Blocking records may be attached to components, optionally for a given
 * PIN value, between a start and an end date.
 * </p>
 */
public class IBTComponentAccessImpl implements IBTComponentAccess {
	/**
	 * Almost every operation has two forms: one takes a connection and schema explicitly, the
	 * other uses the fields set by a constructor. With the default constructor those fields stay
	 * null, and the short forms fail in pukeAtNull.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(IBTComponentAccessImpl.class);
    /**
     * Null when server properties are present or the bundle is missing.
     * BusinessUtils.obtainProperty receives both sources on every lookup.
     */
    private static ResourceBundle bundle;
    /**
     * Read once at class load. When the system properties hold a Properties object under
     * "ibt.server.properties", every query template comes from it and the bundle is never loaded.
     * A value of another type makes this cast throw, and class initialisation fails.
     */
    private static Properties serverProperties = (Properties) System.getProperties().get("ibt.server.properties");
    
    /**
     * Connection to DB.
     */
    private DBConnectionAuto connection = null; 
    
    /**
     * Database schema: name, prefix, etc.
     */
    private String schemaName = null;
    
    /**
     * Algorithm that encrypts data.
     */
    private static SecretKeyEncryption encryption;
    
    /**
     * Types of the components that are encrypted.
     */
    public static final String [] TYPES_TO_ENCRYPT = {"CTL", "STE", "RSP"};

    /**
     * These types of components should not be evaluated for blocking in their own right.
     */
    public static final String [] EXCLUDE_FROM_BLOCKING = {
    	"DIR",
    	"MSG",
    	"ECP",
    	"ECS",
    	"GIS",
    	"IGC",
    	"ISC"
    };    
    
    /**
     * Block code: a component is blocked because of score issues.
     */
    public static final String BLOCK_SCORE          = "1";
    
    /**
     * Block code: a component is blocked if examinee has seen the
     * answer.
     */
    public static final String BLOCK_RIGHT_SEEN     = "2";
    
    /**
     * Block code: a component is blocked if examinee has answered
     * it correctly.
     */
    public static final String BLOCK_RIGHT_ANSWERED = "3";
    
    /**
     * Block code: a component is blocked because of theta (examinee
     * ability).
     */
    public static final String BLOCK_THETA          = "4";  
    
    /**
     * Percent value by default that we assume when no percent is provided.
     */
    public static final String BLOCK_PERCENT_DEFAULT = "100.0";
    
    /**
     * A generic non-existent site with which we can mark packages
     * that have not been released yet.
     */
    public static final String SITE_LAB = "99999";

    static {
        // The resource bundle is only needed when no server properties are set
        if (serverProperties == null) {
            try {
                bundle = ResourceBundle.getBundle("org.synorel.businessdata.component.access", Locale.getDefault(),
                    IBTComponentAccessImpl.class.getClassLoader());
            } catch (MissingResourceException e) {
                // A missing bundle does not stop class loading. On this path both template sources
                // are null, and failed lookups are left to obtainProperty and the pukeAtProperty
                // checks that follow it.
                bundle = null;
            }
        } else {
            LOG.info("IBTComponentAccessImpl: Using ibt.server.properties");
        }
        // Created on both paths, so getComponentValue's null check on it always passes.
        encryption = new SecretKeyEncryption();
    }
    
    /**
     * Default constructor.
     */
    public IBTComponentAccessImpl() throws NullPointerException {}
    
    /**
     * Constructor when just DB connection is available.
     * @param connection Connection
     * @throws NullPointerException when no DB connection passed
     * @throws SQLException when wrong connection
     */
    public IBTComponentAccessImpl(DBConnectionAuto connection) throws NullPointerException, SQLException {
        this();

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        // Only a transactional connection can be checked for being closed. Other DBConnectionAuto
        // instances are accepted as they are.
        if (connection instanceof DBConnectionTrans) {
        	if (((DBConnectionTrans) connection).isClosed()) throw new SQLException (
        			"IBTComponentAccess: Cannot use a closed connection");
        }
        this.connection = connection;
    }
    
    /**
     * Constructor when both DB connection and prefix are available.
     * This is an all-in-one constructor, which you may use in the mode of
     * create-and-use.
     * @param connection Connection
     * @param schemaName Schema name
     * @throws NullPointerException when no DB connection passed
     * @throws SQLException when wrong connection 
     */
    public IBTComponentAccessImpl(DBConnectionAuto connection, String schemaName)
        throws NullPointerException, SQLException {
        this(connection);

        // The schema name is put into slot 999 of the templates as is, without the quoting that
        // IDs get through TargetComponent.quoted.
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        this.schemaName = schemaName;
    }
    
    /**
     * Removes all blocked components for
     * a given package ID. Cannot be undone, once an entry
     * is deleted.
     * @param connection DB connection
     * @param schemaName Schema name
     * @param packageId Package ID 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void removeBlockedComponents4Package(
        DBConnectionAuto connection,
        String schemaName,
        String packageId)
        throws NullPointerException, DataNotFoundException, SQLException {
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.remove.all_blocked_components_for_package",
                serverProperties,
                bundle
                );
        // The schema goes into slot 999 first, then the quoted package ID into slot 0. Each step
        // is checked so that a template missing a slot is reported before the update runs.
        queryTemplate = StringHelper.replaceInPattern(
            queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.remove.all_blocked_components_for_package: malformed: schema"
            );
            
        String query = StringHelper.replaceInPattern(
                queryTemplate, 
                TargetComponent.quoted(packageId), 
                0);

        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.remove.all_blocked_components_for_package: malformed: package ID"
            );
        // All blocking records the template selects for the package are removed in one statement.
        connection.executeUpdate(query);
    }
    
    /**
     * Removes all blocked components for
     * a given package ID. Cannot be undone, once an entry
     * is deleted.
     * @param packageId Package ID 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void removeBlockedComponents4Package(String packageId) 
        throws NullPointerException, DataNotFoundException, SQLException {
        
        removeBlockedComponents4Package(connection, schemaName, packageId);
    }
    
    /**
     * Retrieves all blocked components for
     * a given package ID.
     * @param connection DB connection
     * @param schemaName Schema name
     * @param packageId Package ID 
     * @return List blocked components
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getBlockedComponents4Package(
        DBConnectionAuto connection,
        String schemaName,
        String packageId)
        throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_blocked_components_for_package",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_blocked_components_for_package: malformed"
            );
        queryTemplate = StringHelper.replaceInPattern(
            queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_blocked_components_for_package: malformed"
            );
            
        String query = StringHelper.replaceInPattern(
                queryTemplate, 
                TargetComponent.quoted(packageId), 
                0);

        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.all_blocked_components_for_package: malformed"
            );
            
        List<String> retVal = BusinessUtils.runQuery(
            connection,
            query,
            "businessdata.query.all_blocked_components_for_package: malformed"
            );
        // A null from runQuery is returned as null; any other result is copied into an
        // ArrayListNoDups.
        return retVal != null ? new BusinessUtils.ArrayListNoDups(retVal) : null;
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getBlockedComponents4Package(java.lang.String)
     */
    public List<String> getBlockedComponents4Package(String packageId) 
        throws NullPointerException, DataNotFoundException, SQLException {

        return getBlockedComponents4Package(connection, schemaName, packageId);
    }
    
    /**
     * Retrieves all block start/end dates for a given component.
     * Rows with a missing start or end date are skipped.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID 
     * @return List start/end date lists. The entry at list.get(0) is for
     * start date, the entry at list.get(1) is for end date.
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when no dates are found
     * @throws SQLException when wrong query
     */
    public List<List<Date>> getBlockDates4Component(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        
        String query = 
            BusinessUtils.obtainProperty(
                "businessdata.query.block_dates_for_component",
                serverProperties,
                bundle
                );
        query = BusinessUtils.formQuery(query, schemaName, packageId, componentId);

        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        // Only zero rows is an error. If every row has a null date, two empty lists come back
        // instead of an exception.
        if (null == allData || 1 > allData.length) throw new DataNotFoundException(
                "Missing start/end block dates for compnonent " + componentId
                );
        
        // The outer list always holds two entries: start dates at index 0, end dates at index 1.
        // The two inner lists stay parallel because each row adds to both or to neither.
        List<List<Date>> retVal = new ArrayList<List<Date>>(allData.length); 
        List<Date> startDates = new ArrayList<Date>(allData.length); 
        List<Date> endDates   = new ArrayList<Date>(allData.length);
        retVal.add(startDates);
        retVal.add(endDates);
        
        for (DBRow r : allData) {
            Date start = r.getDate(1);
            Date end   = r.getDate(2);
            if (null == start || null == end) continue;
            startDates.add(start);
            endDates.add(end);
        }

        return retVal;
    }
    
    /**
     * Retrieves all block start/end dates for a given component.
     * Rows with a missing start or end date are skipped.
     * @param packageId Package ID
     * @param componentId Component ID 
     * @return List start/end date lists. The entry at list.get(0) is for
     * start date, the entry at list.get(1) is for end date.
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when no dates are found
     * @throws SQLException when wrong query
     */
    public List<List<Date>> getBlockDates4Component(
        String packageId,
        String componentId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getBlockDates4Component(connection, schemaName, packageId, componentId);
    }
    
    /**
     * Retrieves block value for a given component. Any PIN is accepted.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID 
     * @param startDate Start Date 
     * @param endDate End Date 
     * @return block value, null if none is found in the database
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public String getBlockValue4Component(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId,
        Date   startDate,
        Date   endDate
        ) throws NullPointerException, DataNotFoundException, SQLException {

        String retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.block_value_for_component",
                serverProperties,
                bundle
                );

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, componentId);
        BusinessUtils.pukeAtProperty(
            query,
            "malformed: businessdata.query.block_value_for_component"
            );

        // Slots 81 and 82 take the start and end dates in the form javaDate2OracleDate produces.
        // blockForReason and getBlockPercent4Component use the same slots, so the templates must
        // agree.
        query = StringHelper.replaceInPattern(
            query, 
            StringHelper.javaDate2OracleDate(startDate),
            81);
        BusinessUtils.pukeAtProperty(
            query,
            "malformed: businessdata.query.block_value_for_component"
            );

        query = StringHelper.replaceInPattern(
            query, 
            StringHelper.javaDate2OracleDate(endDate),
            82);
        BusinessUtils.pukeAtProperty(
            query,
            "malformed: businessdata.query.block_value_for_component"
            );
           
        // Any PIN is accepted, so when several rows match, the query's row order decides which
        // value is returned. Only column 1 of the first row is read.
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        if (null != allData && 0 < allData.length) {
            retVal = allData[0].getString(1);
        }

        return retVal;
    }
    
    /**
     * @param packageId Package ID
     * @param componentId Component ID 
     * @param startDate Start Date 
     * @param endDate End Date 
     * @return block value, null if none is found in the database
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public String getBlockValue4Component(
        String packageId,
        String componentId,
        Date   startDate,
        Date   endDate
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getBlockValue4Component(connection, schemaName, packageId, componentId, startDate, endDate);
    }
    
    /**
     * Retrieves block percent for a given component. Any PIN is accepted.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @param startDate Start Date
     * @param endDate End Date 
     * @return block percent as a string (to be converted to float)
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public String getBlockPercent4Component(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId,
        Date   startDate,
        Date   endDate
        ) throws NullPointerException, DataNotFoundException, SQLException {

        String retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        BusinessUtils.pukeAtNull(startDate, "Start Date");
        BusinessUtils.pukeAtNull(endDate, "End Date");
        
        // Both dates are required here as well as the IDs.
        String queryTemplate = BusinessUtils.obtainProperty("businessdata.query.block_percent_for_component",
            serverProperties,
            bundle);
        BusinessUtils.pukeAtProperty(queryTemplate, "malformed: businessdata.query.block_percent_for_component");

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, componentId);
        BusinessUtils.pukeAtProperty(query, "malformed: businessdata.query.block_percent_for_component");

        query = StringHelper.replaceInPattern(query, StringHelper.javaDate2OracleDate(startDate),
            81);
        BusinessUtils.pukeAtProperty(query, "malformed: businessdata.query.block_percent_for_component");

        query = StringHelper.replaceInPattern(query, StringHelper.javaDate2OracleDate(endDate),
            82);
        BusinessUtils.pukeAtProperty(query, "malformed: businessdata.query.block_percent_for_component");

        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        if (null != allData && 0 < allData.length) {
            // The value passes through a double, so a stored 100 comes back as "100.0", the same
            // format as BLOCK_PERCENT_DEFAULT. No row gives null, not the default.
            retVal = Double.toString(allData[0].getDouble(1));
        }

        return retVal;
    }
    
    /**
     * @param packageId Package ID
     * @param componentId Component ID
     * @param startDate Start Date
     * @param endDate End Date
     * @return block percent as a string (to be converted to float)
     * @throws NullPointerException
     * @throws DataNotFoundException
     * @throws SQLException
     */
    public String getBlockPercent4Component(
        String packageId,
        String componentId,
        Date   startDate,
        Date   endDate
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getBlockPercent4Component(connection, schemaName, packageId, componentId, startDate, endDate);
    }

    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getPinnedItems(java.lang.String, java.lang.String)
     */
    public List<String> getPinnedItems(String packageId, String pinId) throws NullPointerException, DataNotFoundException,
        SQLException {
        return getPinnedItems(connection, schemaName, packageId, pinId);
    }
      
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getPinnedItems(org.synorel.util.db.DBConnectionAuto,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    public List<String> getPinnedItems(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String pinId) throws NullPointerException, DataNotFoundException,
        SQLException {

        List<String> retVal = new ArrayList<String>();

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(pinId, "PIN ID");        

        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_pinned_items_for_pin",
            serverProperties, bundle);
        // pinId is passed in the position other calls use for the component ID.
        queryTemplate = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, pinId);
        BusinessUtils.pukeAtProperty(queryTemplate, "businessdata.query.all_pinned_items_for_pin: malformed");

        List<String> all_items = BusinessUtils.runQuery(
            connection,
            queryTemplate,
            "businessdata.query.all_pinned_items_for_pin: malformed");
        // Only a null list is an error. An empty list passes and gives an empty result.
        if (null == all_items) throw new DataNotFoundException("Empty item list for PIN = " + pinId);
        
        // Now make sure that the list only has CTL's (pinned items)
        for (String id : all_items) {
            try {
                // Only IDs of type CTL are kept, compared without case. A single unparsable ID
                // aborts the whole call with DataNotFoundException instead of being skipped.
                ComponentID component = new ComponentID(id);
                if (component.getCompntType().equalsIgnoreCase("CTL")) {
                    retVal.add(id);
                }
            } catch (ComponentIDException e) {
                throw new DataNotFoundException("Corrupted 23 char ID in Blocking table: " + id);
            }
        }
        
        return retVal;
    }
    
    /**
     * Retrieves all package IDs for a given TUN.
     * @param tunId TUN ID
     * @return package ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllPackages4TUN(String tunId)
        throws NullPointerException, DataNotFoundException, SQLException {
        return getAllPackages4TUN(connection, schemaName, tunId);
    }
    
    /**
     * Retrieves all package IDs for a given TUN.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param tunId TUN ID
     * @return package ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllPackages4TUN(
            DBConnectionAuto connection,
            String schemaName,
            String tunId)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(tunId, "TUN ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_packages_for_tun_list",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_packages_for_tun_list"
                );
  
        String schemaQuery = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_packages_for_tun_list: malformed"
                );
        
        // The TUN goes quoted into slot 1. Rows are taken as they are, so a null package column
        // appears as a null entry.
        String query = StringHelper.replaceInPattern(schemaQuery, 
            TargetComponent.quoted(tunId),
            1);
 
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        List<String> retVal = new ArrayList<String>();
        for (DBRow row: allData) {
            retVal.add(row.getString(1));    
        }

        return retVal;
    }
 
    /**
     * Retrieves all TUNs for a given program.
     * @param programId program ID
     * @return TUN ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllTUNs4Program(String programId)
        throws NullPointerException, DataNotFoundException, SQLException {
        return getAllTUNs4Program(connection, schemaName, programId);
    }
    
    /**
     * Retrieves all TUNs for a given program. Null TUNs are skipped.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param programId program ID
     * @return TUN ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllTUNs4Program(
            DBConnectionAuto connection,
            String schemaName,
            String programId)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(programId, "Program ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_tuns_for_program_list",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_tuns_for_program_list"
                );
  
        String schemaQuery = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_tuns_for_program_list: malformed"
                );
        
        String query = StringHelper.replaceInPattern(schemaQuery, 
            TargetComponent.quoted(programId),
            1);
 
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        List<String> retVal = new ArrayList<String>();
        for (DBRow row: allData) {
            // Null TUNs are dropped; getAllPackages4TUN and getAllExistingPrograms keep null
            // entries.
            if (null == row.getString(1)) continue;
            retVal.add(row.getString(1));    
        }

        return retVal;
    }
    
    /**
     * Retrieves list of all program IDs currently in the database.
     * @return program ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllExistingPrograms()
        throws NullPointerException, DataNotFoundException, SQLException {
        
        return getAllExistingPrograms(connection, schemaName);
    }
    
    /**
     * Retrieves list of all program IDs currently in the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @return program ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllExistingPrograms(
            DBConnectionAuto connection,
            String schemaName)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_program_list",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_program_list"
                );
  
        String query = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_program_list: malformed"
                );
        
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        List<String> retVal = new ArrayList<String>();
        for (DBRow row: allData) {
            retVal.add(row.getString(1));    
        }

        return retVal;
    }
   
    /**
     * Retrieves all PARENT component IDs for a given component ID.
     * Parents can go multiple levels up.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compnId Component ID
     * @return List of parent IDs, empty if none are found
     * @throws SQLException when something goes wrong
     * @throws NullPointerException when any parameter is null
     * @throws DataNotFoundException when something goes wrong
     */
    public List<String> getAllParentIDList(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compnId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compnId, "Component ID");
        
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.unique_parents_id_list",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.unique_parents_id_list"
            );

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, compnId);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.unique_parents_id_list: malformed"
            );
        DBData data = connection.executeQuery(query);
        
        DBRow[] allData = data.getAllRows();
        // A fresh list, empty when there are no parents, so callers may append to it as
        // isBlockedForReason does.
        List<String> retVal = new ArrayList<String>();
        for (DBRow row: allData) {
            retVal.add(row.getString(1));    
        }
        
        return retVal;
    }

    /**
     * Retrieves unique blockable component IDs from the database. This
     * is similar to getUniqueItemIDList, with the difference that the
     * types in EXCLUDE_FROM_BLOCKING are filtered out.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @return List ID list of unique blockable components in the package 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueBlockableComponentIDList(
        DBConnectionAuto connection,
        String schemaName,
        String packageId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        
        // First the test-level children, then the children of type CTL.
        List<String> testLevelIds = getUniqueChildrenIDListTestLevel(connection, schemaName, packageId, packageId);
        // Passing packageId as the component sends getUniqueChildrenIDListOfType through its
        // whole-package branch, so the package itself is not among the CTL IDs.
        List<String> ctlIds = getUniqueChildrenIDListOfType(connection, schemaName, packageId, packageId, "CTL");

        // A plain ArrayList: the order is test-level IDs first, then CTL IDs, and the two lists
        // are not merged against each other.
        List<String> retVal = new ArrayList<String>(testLevelIds.size() + ctlIds.size());

        for (String s : testLevelIds) {
            try {
                ComponentID cid = new ComponentID(s);
                String type = cid.getCompntType();
                // Types in EXCLUDE_FROM_BLOCKING are skipped. One malformed ID aborts the whole
                // call with DataNotFoundException.
                if (BusinessUtils.isPartOfStringArray(EXCLUDE_FROM_BLOCKING, type)) continue;
                retVal.add(s);
            }catch (ComponentIDException e) {
                throw new DataNotFoundException(e.getMessage());
            }
        }

        for (String s : ctlIds) {
            try {
                ComponentID cid = new ComponentID(s);
                String type = cid.getCompntType();
                if (BusinessUtils.isPartOfStringArray(EXCLUDE_FROM_BLOCKING, type)) continue;
                retVal.add(s);
            }catch (ComponentIDException e) {
                throw new DataNotFoundException(e.getMessage());
            }
        }        
         
        return retVal;
    }
    
    /**
     * Retrieves unique blockable component IDs from the database. This
     * is similar to getUniqueItemIDList, with the difference that the
     * types in EXCLUDE_FROM_BLOCKING are filtered out.
     * @param packageId Package ID
     * @return List ID list of unique blockable components in the package 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueBlockableComponentIDList(
        String packageId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getUniqueBlockableComponentIDList(connection, schemaName, packageId);
    }
    
    /**
     * Retrieves all children IDs from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compnId Component ID
     * @return List ID list
     * @throws NullPointerException
     * @throws DataNotFoundException
     * @throws SQLException
     */
    public List<String> getAllChildrenIDList(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compnId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compnId, "Component ID");
        
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_children_id_list",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_children_id_list"
            );

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, compnId);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.all_children_id_list: malformed"
            );
        return BusinessUtils.runQuery(connection, query, "getAllChildrenIDList()");
    }
    
    /**
     * Retrieves all children IDs from the database.
     * Simplified version.
     * @see #getAllChildrenIDList(DBConnectionAuto, String, String, String)
     * @param packageId Package ID
     * @param compnId Component ID
     * @return List ID list
     * @throws NullPointerException
     * @throws DataNotFoundException
     * @throws SQLException
     */
    public List<String> getAllChildrenIDList(String packageId, String compnId) 
        throws NullPointerException, DataNotFoundException, SQLException {
        return getAllChildrenIDList(connection, schemaName, packageId, compnId);
    }

    /**
     * Retrieves all unique children IDs from the database, down to individual
     * components that form test items: stimulus, response tables, expectation tables, etc.
     * When component ID equals package ID, all components of the package except the
     * package itself are returned.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compnId Component ID
     * @return List ID list
     * @throws NullPointerException
     * @throws DataNotFoundException
     * @throws SQLException
     */
    public List<String> getUniqueChildrenIDList(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compnId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        BusinessUtils.ArrayListNoDups retVal = new BusinessUtils.ArrayListNoDups();
        // packageId is not null-checked before this call, so a null package ID throws
        // NullPointerException here. The comparison ignores case, so a component ID that differs
        // from the package ID only in case takes the whole-package branch.
        if (!packageId.equalsIgnoreCase(compnId)) {
            // For any other component, runQueryRecursively fills retVal using
            // unique_children_id_list; that template is not passed through pukeAtProperty here.
            BusinessUtils.runQueryRecursively(
                connection,
                schemaName,
                BusinessUtils.obtainProperty(
                    "businessdata.query.unique_children_id_list",
                    serverProperties, 
                    bundle),
                packageId,
                compnId,
                retVal);
                
            return retVal;
        }
        
        // We reach this point if component ID and package ID are the same,
        // so the whole package is queried.
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.unique_component_id_list",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(queryTemplate, "businessdata.query.unique_component_id_list: malformed");
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, schemaName, 999);
        BusinessUtils.pukeAtProperty(queryTemplate, "businessdata.query.unique_component_id_list: malformed");
        String query = StringHelper.replaceInPattern(queryTemplate, TargetComponent.quoted(packageId),
                0);
        BusinessUtils.pukeAtProperty(query, "businessdata.query.unique_component_id_list: malformed");

        List<String> children = BusinessUtils.runQuery(connection, query, "getUniqueChildrenIDList");
        // remove(Object) drops the first entry equal to packageId, so the package itself is not
        // returned. The list from runQuery is changed in place and must be mutable.
        children.remove(packageId);
        return children;
    }
    
    /**
     * Retrieves all unique children IDs from the database.
     * Simpler version.
     * @see #getUniqueChildrenIDList(DBConnectionAuto, String, String, String)
     * @param packageId Package ID
     * @param compnId Component ID
     * @return List ID list
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueChildrenIDList(
        String packageId,
        String compnId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        return getUniqueChildrenIDList(
            connection,
            schemaName,
            packageId,
            compnId);
    }
    
    /**
     * Retrieves all children IDs of the specified type from the database.
     * @param packageId Package ID
     * @param compId Component ID
     * @param type Component type (see ComponentID for details)
     * @return List ID list of the components of the given type 
     * @throws DataNotFoundException when something goes wrong
     * @throws NullPointerException when something goes wrong
     * @throws SQLException
     * @see org.synorel.businessdata.component.IBTComponentAccess
     * #getAllChildrenIDListOfType(DBConnectionAuto, String, String, String, String)
     */
    public List<String> getAllChildrenIDListOfType(
        String packageId,
        String compId,
        String type
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getAllChildrenIDListOfType(connection, schemaName, packageId, compId, type);
    }
    
    /**
     * Retrieves all children IDs of the specified type from the database.
     * @param connection Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compId Component ID
     * @param type Component type (see ComponentID for details)
     * @return List ID list of the components of the given type 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getAllChildrenIDListOfType(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compId,
        String type
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compId, "Component ID");
        BusinessUtils.pukeAtNull(type, "Component Type");
        
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_children_id_list_of_type",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_children_id_list_of_type"
            );
        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, compId);
        // The quoted type goes into slot 2, and the filtering is done by the query. No trimming is
        // applied here, unlike getUniqueChildrenIDListOfType.
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(type), 2);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.all_children_id_list_of_type: malformed"
            );
        return BusinessUtils.runQuery(connection, query, "getAllChildrenIDListOfType()");
    }
    
    /**
     * Retrieves all children IDs of the test-administration module level from the database.
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getAllChildrenIDListTestLevel(
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getAllChildrenIDListTestLevel(connection, schemaName, packageId, compId);
    }
    
    /**
     * Retrieves all children IDs of the test-administration module level from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getAllChildrenIDListTestLevel(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compId, "Component ID");
        
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_children_id_list_test_level",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_children_id_list_test_level"
            );

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, compId);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.all_children_id_list_test_level: malformed"
            );
        return BusinessUtils.runQuery(connection, query, "getAllChildrenIDListTestLevel()");
    }
    
    /**
     * Retrieves unique children IDs of the test-administration module level from the database.
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueChildrenIDListTestLevel(
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getUniqueChildrenIDListTestLevel(connection, schemaName, packageId, compId);
    }
    
    /**
     * Retrieves unique children IDs of the test-administration module level from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueChildrenIDListTestLevel(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.ArrayListNoDups retVal = new BusinessUtils.ArrayListNoDups();
        BusinessUtils.runQueryRecursively(
            connection,
            schemaName,
            BusinessUtils.obtainProperty(
                "businessdata.query.unique_children_id_list_test_level",
                serverProperties, 
                bundle),
            packageId,
            compId,
            retVal);
            
        return retVal;
    }
    
    /**
     * Retrieves all children IDs of the item level from the database.
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getAllChildrenIDListItemLevel(
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getAllChildrenIDListItemLevel(connection, schemaName, packageId, compId);
    }
    
    /**
     * Retrieves all children IDs of the item level from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getAllChildrenIDListItemLevel(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compId, "Component ID");
        
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_children_id_list_item_level",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_children_id_list_item_level"
            );

        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, compId);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.all_children_id_list_item_level: malformed"
            );
        return BusinessUtils.runQuery(connection, query, "getAllChildrenIDListItemLevel()");
    }
    
    /**
     * Retrieves unique children IDs of the item level from the database.
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getUniqueChildrenIDListItemLevel(
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getUniqueChildrenIDListItemLevel(connection, schemaName, packageId, compId);
    }
    
    /**
     * Retrieves unique children IDs of the item level from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compId Component ID for which we are looking for children's IDs
     * @return List ID list of the containable components 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List getUniqueChildrenIDListItemLevel(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.ArrayListNoDups retVal = new BusinessUtils.ArrayListNoDups();
        BusinessUtils.runQueryRecursively(
            connection,
            schemaName,
            BusinessUtils.obtainProperty(
                "businessdata.query.unique_children_id_list_item_level",
                serverProperties, 
                bundle),
            packageId,
            compId,
            retVal);
            
        return retVal;
    }
    
    /**
     * Retrieves unique children IDs of the specified type.
     * @param packageId Package ID
     * @param compnId Component ID for which we are looking for children's IDs
     * @param type Type, see ComponentID for details
     * @return List ID list of the components of the given type 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueChildrenIDListOfType(
        String packageId,
        String compnId,
        String type
        ) throws NullPointerException, DataNotFoundException, SQLException {
        return getUniqueChildrenIDListOfType(connection, schemaName, packageId, compnId, type);
    }
    
    /**
     * Retrieves unique children IDs of the specified type.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param compnId Component ID for which we are looking for children's IDs
     * @param type Type, see ComponentID for details
     * @return List ID list of the components of the given type 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public List<String> getUniqueChildrenIDListOfType(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String compnId,
        String type
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        BusinessUtils.pukeAtNull(connection, "Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(compnId, "Component ID");
        BusinessUtils.pukeAtNull(type, "Type");
        BusinessUtils.ArrayListNoDups retVal = new BusinessUtils.ArrayListNoDups(); 
        
        // The type is trimmed and then compared without case, so " ctl" and "CTL" select the same
        // components.
        String target = type.trim();

        // When compnId equals packageId this covers the whole package, minus the package itself.
        List<String> childrenIDs = getUniqueChildrenIDList(connection, schemaName, packageId, compnId);

        for (String cmpnt : childrenIDs) {
            try {
                ComponentID idEntity = new ComponentID(cmpnt);
                if (idEntity.getCompntType().equalsIgnoreCase(target)) {
                    retVal.add(cmpnt);
                }
            } catch (ComponentIDException e) {
                throw new DataNotFoundException(e.getMessage());
            }
        }
        return retVal;
    }
     
    /**
     * @see org.synorel.businessdata.component.IBTComponentAccess
     * #getComponentValue(java.lang.String, java.lang.String)
     */
    public byte[] getComponentValue(
        String packageId, String componentId
        ) throws NullPointerException, DataNotFoundException, SQLException, ComponentIDException {
        return getComponentValue(connection, schemaName, packageId, componentId);
    }
    
    /**
     * @see org.synorel.businessdata.component.IBTComponentAccess
     * #getComponentValue(DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public byte[] getComponentValue(DBConnectionAuto connection, String schemaName, String packageId,
        String componentId) throws NullPointerException, DataNotFoundException, 
        SQLException, ComponentIDException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        
        String componentIdToUse = null;
        // Parsing the ID comes first; a malformed ID throws ComponentIDException before any query
        // runs.
        ComponentID cmpntId = new ComponentID(componentId);

        // If version == 0, we use the first version returned by the query
        if (0 == cmpntId.getVersion()) {
            String queryTemplate = 
                BusinessUtils.obtainProperty(
                    "businessdata.query.component_all_versions_id_list",
                    serverProperties,
                    bundle
                    );
            BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.component_all_versions_id_list"
                );

            // The versionless ID plus "%" is passed where a component ID normally goes. The first
            // returned row is taken, so which version is chosen depends on the row order of
            // component_all_versions_id_list.
            String noVers = cmpntId.getChopVersion();
            DBData data = connection.executeQuery(
                        BusinessUtils.formQuery(
                            queryTemplate, schemaName, packageId, noVers + "%"
                            ));
            DBRow allRows[] = data.getAllRows();
            if (1 > allRows.length) throw new DataNotFoundException("No components with ID = " + noVers);
            componentIdToUse = allRows[0].getString(1);
        } else {
            componentIdToUse = componentId;
        }
        
        // Encryption key of the package, if any.
        byte [] encryptionKey = null;
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.encryption_key_value",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.encryption_key_value"
            );

        // The key query is bound only by package, so one key serves every component of the
        // package. Here the package slot 0 is filled before the schema slot 999.
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
             TargetComponent.quoted(packageId),      
             0);
            
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.encryption_key_value: malformed"
            );

        // Let's try to obtain encryption key for this if there is one.
        DBData keyData = connection.executeQuery(queryTemplate);
        DBRow allKeys[] = keyData.getAllRows();
        // No row means no key. A first row whose bytes equal "CLEAR" also means no key. Only the
        // first row is used.
        if (0 != allKeys.length) {
            encryptionKey = allKeys[0].getBytes(1);
            if (Arrays.equals(encryptionKey, "CLEAR".getBytes())) encryptionKey = null;
        }
               
        queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.component_data",
                serverProperties, 
                bundle);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.component_data"
            );
        // Data is read for componentIdToUse, the resolved version. The isEncryptable test and the
        // missing-component message below use the ID as passed in, which may carry version 0.
        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, componentIdToUse);
        BusinessUtils.pukeAtProperty(
            query, 
            "businessdata.query.component_data: malformed"
            );
            
        DBData compntData = connection.executeQuery(query);
        DBRow[] allRows = compntData.getAllRows();
        if (0 == allRows.length) throw new DataNotFoundException("Missing component: " + componentId);

        // Only the first row is read. Its columns are: 1 compression flag, 2 compression type, 3
        // payload, 4 encryption marker.
        int compressed      = allRows[0].getInt(1);
        int compressionType = allRows[0].getInt(2);
        byte [] result = allRows[0].getBytes(3);
        int encrypted       = allRows[0].getInt(4);

        byte [] decrypted = null;
        
        // First decrypt, then decompress.
        // Decryption happens only when a key exists, the component is of an
        // encryptable type and the fourth column (encrypted size) is not 0.
        if (null != encryptionKey &&
            BusinessUtils.isEncryptable(componentId) &&
            0 != encrypted) {
                
            // Any failure in deriving the key or decrypting comes out as NullPointerException, not
            // as SQLException or DataNotFoundException. Callers that catch only the declared data
            // errors will see it as a runtime failure.
            SecretKey secretKey = null;
            
            try {
                // encryption is assigned in the static block, so this branch always reaches
                // generateSecretKeyjFromPassword. The stored key bytes become a String through the
                // platform default charset.
                secretKey = null != encryption ? SecretKeyEncryption.generateSecretKeyjFromPassword(
                    new String(encryptionKey)) : null;
            } catch (Exception e) {
                throw new NullPointerException("Failed to create encryption key");
            }
    
            try {          
                decrypted = SecretKeyEncryption.decryptMessageBySecretKey(result, secretKey);
            }catch (Exception e) {
                throw new NullPointerException("Failed decryption: " + e.getMessage());
            }
        } else {
            decrypted = result;
         }

        // Decompression must follow decryption because it works on the decrypted bytes; swapping
        // the steps would give uncompressData encrypted bytes. A zero flag in column 1 returns the
        // bytes unchanged, and compressionType is then ignored. Any decompression failure becomes
        // DataNotFoundException.
        byte [] uncompressed = null;
        
        // Now do Decompression if need be
        if (0 != compressed) {
            try {
                uncompressed = BusinessUtils.uncompressData(decrypted, compressionType);
            } catch(Exception e) {
                throw new DataNotFoundException("Uncompression failed: " + e.getMessage());
            }
        } else {
            uncompressed = decrypted;
        }

        return uncompressed;
    }
    
    /**
     * Checks whether the component or any of its parents is currently blocked.
     * @param packageId Package ID
     * @param componentId Component ID
     * @return true if the component or any of its parents is currently blocked
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlocked(java.lang.String, java.lang.String)
     */
    public boolean isBlocked(String packageId, String componentId) 
        throws NullPointerException, DataNotFoundException, SQLException {
   
        return isBlocked(connection, schemaName, packageId, componentId);
    }


    /**
     * Returns the block code in column 3 of the first currently active block on the component or
     * any of its parents. Returns null when no block is active.
     */
    public String isBlockedForReason(DBConnectionAuto connection, String schemaName, String packageId,
    		String componentId) throws NullPointerException, DataNotFoundException, SQLException{
    	
    	String result = null;

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        
        List<String> parents = getAllParentIDList(connection, schemaName, packageId, componentId);

        // The list is extended in place, so it must be mutable; a null result is replaced by a new
        // list.
        if (null == parents) parents = new ArrayList<String>();
        // The component is appended after its parents, so a block on a parent is found first and
        // its reason is the one returned.
        parents.add(componentId);
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.blocked_dates",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.blocked_dates"
            );

        Iterator<String> iter = parents.iterator();
        
        while (iter.hasNext()) {
            String aParent = iter.next();
            
            String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, aParent); 
            BusinessUtils.pukeAtProperty(
                query, 
                "businessdata.query.blocked_dates: malformed"
                );
            DBData data = connection.executeQuery(query);
    
            DBRow[] rows = data.getAllRows();
            // Only the first row per ID is examined. Later rows for the same ID are ignored even
            // if one of them is active.
            if (0 == rows.length) continue;
    
            // Both bounds are exclusive. A block whose start equals the current instant, or whose
            // end equals it, does not count. A row with either date null never blocks.
            Date startDate = rows[0].getDate(1);
            Date  endDate  = rows[0].getDate(2);
            
            // Blocked when the current time lies between start and end.
            if (null != startDate && null != endDate && startDate.before(new Date()) &&
                endDate.after(new Date())) {
            	// If the active row has a null code column, result stays null after the break, and
            	// isBlocked then reports not blocked.
            	result = rows[0].getString(3);
                break;
            }
        }

		return result;
    }
    
    /**
     * Checks whether the component or any of its parents is currently blocked.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @return true if the component or any of its parents is currently blocked
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlocked(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean isBlocked(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId) throws NullPointerException,
        DataNotFoundException, SQLException {

    	// True exactly when isBlockedForReason returns a non-null code.
    	return isBlockedForReason(connection, schemaName, packageId, componentId) != null;
    }
   
    /**
     * Checks whether the component is blocked because of score issues.
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedScore(
     * java.lang.String, java.lang.String)
     */  
    public boolean isBlockedScore(String packageId, String componentId) 
        throws NullPointerException, DataNotFoundException, SQLException {
    
        return isBlockedScore(connection, schemaName, packageId, componentId);
    }

    /**
     * Checks whether the component is blocked because of score issues.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false: this check is not performed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedScore(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean isBlockedScore(DBConnectionAuto connection,
        String schemaName, String packageId, String componentId) throws NullPointerException,
        DataNotFoundException, SQLException {

    	return false;
    }

    /**
     * Checks whether the component is blocked because of
     * administrative issues.
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedAdmin(
     * java.lang.String, java.lang.String)
     */    
    public boolean isBlockedAdmin(String packageId, String componentId) 
        throws NullPointerException, DataNotFoundException, SQLException {
    	
        return isBlockedAdmin(connection, schemaName, packageId, componentId);
    }

    /**
     * Checks whether the component is blocked because of
     * administrative issues.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false: this check is not performed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedAdmin(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean isBlockedAdmin(DBConnectionAuto connection, 
        String schemaName, String packageId, String componentId) throws NullPointerException,
        DataNotFoundException, SQLException {

    	return false;
    }

    /**
     * Checks whether the component is blocked if answered correctly.
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedRightAnswered(
     * java.lang.String, java.lang.String)
     */    
    public boolean isBlockedRightAnswered(String packageId, String componentId) 
        throws NullPointerException, DataNotFoundException, SQLException {
    	
        return isBlockedRightAnswered(connection, schemaName, packageId, componentId);
    }

    /**
     * Checks whether the component is blocked if answered correctly.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false: this check is not performed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedRightAnswered(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean isBlockedRightAnswered(DBConnectionAuto connection, 
        String schemaName, String packageId, String componentId) throws NullPointerException,
        DataNotFoundException, SQLException {
    	
    	return false;
    }

    /**
     * Checks whether the component is blocked if the answer was seen.
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedRightSeen(
     * java.lang.String, java.lang.String)
     */    
    public boolean isBlockedRightSeen(String packageId, String componentId) 
        throws NullPointerException, DataNotFoundException, SQLException {
    	
        return isBlockedRightSeen(connection, schemaName, packageId, componentId);
    }

    /**
     * Checks whether the component is blocked if the answer was seen.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @return always false: this check is not performed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#isBlockedRightSeen(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
     */
    public boolean isBlockedRightSeen(DBConnectionAuto connection, 
        String schemaName, String packageId, String componentId) throws NullPointerException,
        DataNotFoundException, SQLException {
    	
    	return false;
    }
    
    /**
     * Queries the block code from the BLOCKING table for the specified Accession Number.
     * @param connection DB connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param accNum Accession Number
     * @return String block value
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public String getBlockValue4AccNum(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String accNum
        ) throws NullPointerException, DataNotFoundException, SQLException {

        String retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(accNum, "Accession Number");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.block_code_list_by_accnum",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(packageId),
            0);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_accnum: malformed"
            );

        // Only characters 6 to 13 of the accession number are matched, eight in all; for example,
        // "ABCDEF12345678" gives "12345678". An accession number shorter than 14 characters throws
        // StringIndexOutOfBoundsException here.
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(accNum.substring(6, 14)), 
            1);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.block_code_list_by_accnum: malformed"
            );
        
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        if (null != allData && 0 < allData.length) {
            retVal = allData[0].getString(1);
        }

        // A missing row and a null code both end in DataNotFoundException, with an empty message.
        if (null == retVal) throw new DataNotFoundException("");
                
        return retVal;
    }
    
    /**
     * Locates the component with the specified Accession Number in the package.
     * @param connection DB connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param accNum Accession Number
     * @return ID of the component with this accession number and
     * package ID
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public String locateItemInPackageByAccNum(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String accNum
        ) throws NullPointerException, DataNotFoundException, SQLException {

        String retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(accNum, "Accession Number");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.component_by_accnum",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.component_by_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.component_by_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(packageId),
            0);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.component_by_accnum: malformed"
            );

        // The full accession number is matched here, not the eight-character slice used by the
        // block-code lookups.
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(accNum), 
            1);
           
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.component_by_accnum: malformed"
            );
        
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        if (null != allData && 0 < allData.length) {
            retVal = allData[0].getString(1);
        }

        // A missing row and a null ID column both throw DataNotFoundException with an empty
        // message.
        if (null == retVal) throw new DataNotFoundException("");
                
        return retVal;
    }

    /**
     * @see #locateItemInPackageByAccNum(DBConnectionAuto, String, String, String)
     */
    public String locateItemInPackageByAccNum(
        String packageId,
        String accNum
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return locateItemInPackageByAccNum(
            connection,
            schemaName,
            packageId,
            accNum
            );
    }
    
    /**
     * Retrieves all pin values for a package from BLOCKING table.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @return pin values for a package from BLOCKING table
     */
    public List<String> getPins4Package(
        DBConnectionAuto connection,
        String schemaName,
        String packageId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        List<String> retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
                
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_pins_for_package_list",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_pins_for_package_list: malformed"
            );
      
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_pins_for_package_list: malformed"
            );
        
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(packageId), 
            0);
            
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        // retVal is created only when a row exists, so zero rows leads to the
        // DataNotFoundException below rather than an empty list.
        if (0 < allData.length) retVal = new ArrayList<String>();
        
        for (DBRow row : allData) {
            retVal.add(row.getString(1));
        }
        
        if (null == retVal) throw new DataNotFoundException("");
        return retVal;
    }
    
    public String getBlockValue4PinAccNum(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String pinId,
        String accNum
        ) throws NullPointerException, DataNotFoundException, SQLException {

        String retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(pinId, "PIN ID");
        BusinessUtils.pukeAtNull(accNum, "Accession Number");
       
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.block_code_list_by_pin_accnum",
                serverProperties,
                bundle
                );
            
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_pin_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_pin_accnum: malformed"
            );
           
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(packageId),
            0);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_pin_accnum: malformed"
            );

        // The same eight-character slice, characters 6 to 13, as in getBlockValue4AccNum. Input
        // shorter than 14 characters throws StringIndexOutOfBoundsException.
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(accNum.substring(6, 14)), 
            1);
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.block_code_list_by_pin_accnum: malformed"
            );
           
        // The PIN goes into slot 83, the slot blockForReason writes the PIN into, so the two
        // templates must agree on it.
        String query = StringHelper.replaceInPattern(queryTemplate,
            TargetComponent.quoted(pinId), 
            83);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.block_code_list_by_pin_accnum: malformed"
            );
        
        DBData data = connection.executeQuery(query);
        DBRow[] allData = data.getAllRows();
        
        if (null != allData && 0 < allData.length) {
            retVal = allData[0].getString(1);
        }

        // No row, or a null code in the first row, throws DataNotFoundException with an empty
        // message.
        if (null == retVal) throw new DataNotFoundException("");
                
        return retVal;
    }

    /**
     * Blocks a component from the package.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component to block
     * @param startDate Start Date
     * @param endDate End Date
     * @param blockCode Blocking code
     * @param percent Blocking percent
     * @throws SQLException when database failed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     */
    public void blockComponent(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String componentId,
            Date startDate,
            Date endDate,
            String blockCode,
            Double percent
            )
        throws NullPointerException, SQLException, DataNotFoundException  {
        // No PIN is passed here, so blockForReason writes SQL null into the PIN slot for codes "0"
        // and "1", and "*" for any other code.
        blockForReason(
        		connection,
        		schemaName,
        		packageId,
        		componentId,
        		null,	// no PIN
        		startDate,
        		endDate,
        		blockCode,
        		percent);
    }
    
    /**
     * Blocks a component from the package.
     * @param packageId Package ID
     * @param componentId Component to block
     * @param startDate Start Date
     * @param endDate End Date
     * @param blockCode Blocking code
     * @param percent Blocking percent
     * @throws SQLException when database failed
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     */
    public void blockComponent(
            String packageId,
            String componentId,
            Date startDate,
            Date endDate,
            String blockCode,
            Double percent
            )
        throws NullPointerException, SQLException, DataNotFoundException {
    	blockComponent(
		    	this.connection, 
		    	this.schemaName, 
		    	packageId, 
		    	componentId, 
		    	startDate, 
		    	endDate,	
		    	blockCode,
		    	percent);
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#blockScore(java.lang.String,
     * java.lang.String, java.lang.String, java.util.Date, java.util.Date, java.lang.Double)
     */
    public void blockScore(String packageId,
        String componentId,
        String pinId,
        Date startDate,
        Date endDate,
        Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        blockScore(
        	this.connection,
        	this.schemaName,
        	packageId,
        	componentId,
        	pinId,
        	startDate,
        	endDate,
        	percent);
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#blockScore(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String, java.util.Date, java.util.Date, java.lang.Double)
     */
    public void blockScore(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
    	// BLOCK_SCORE is "1", so a score block without a PIN is stored with a null PIN rather than
    	// "*".
    	blockForReason(
    		connection,
    		schemaName,
    		packageId,
    		componentId,
    		pinId,
    		startDate,
    		endDate,
    		BLOCK_SCORE,
    		percent);
    }
    
    /**
     * Inserts the record for blocking the component if examinee 
     * has seen the answer.
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID/Unit code to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param percent Blocking percent     
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void blockRightIfSeen(
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent
            ) throws NullPointerException, DataNotFoundException, SQLException {
    	
        blockRightIfSeen(
    		connection, schemaName, packageId, componentId, pinId, startDate, endDate, percent);
    }
    
    /**
     * Inserts the record for blocking the component if examinee 
     * has seen the answer.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param percent Blocking percent 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void blockRightIfSeen(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
    	
        // With a null pinId this code makes blockForReason store "*" as the PIN, not SQL null.
        blockForReason(
        	connection,
        	schemaName,
        	packageId,
        	componentId,
        	pinId,
        	startDate,
        	endDate,
        	BLOCK_RIGHT_SEEN,
        	percent);
        	
    }
  
    /**
     * Inserts the record for blocking the component if examinee 
     * has answered the question.
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID/Unit code to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param percent Blocking percent
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void blockRightIfAnswered(
    		String packageId,
    		String componentId,
    		String pinId,
    		Date startDate,
            Date endDate,
            Double percent
            ) throws NullPointerException, DataNotFoundException, SQLException {        
        blockRightIfAnswered(
    		connection, schemaName, packageId, componentId, pinId, startDate, endDate, percent);
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#blockRightIfAnswered(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String,
     * java.lang.String, java.lang.String, java.util.Date, java.util.Date, java.lang.Double)
     */
    public void blockRightIfAnswered(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        blockForReason(
        	connection,
        	schemaName,
        	packageId,
        	componentId,
        	pinId,
        	startDate,
        	endDate,
        	BLOCK_RIGHT_ANSWERED,
        	percent);
    }
    
    /**
     * Inserts the record for blocking the component because of theta.
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param percent Blocking percent
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void blockTheta(
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        blockTheta(
        	connection, 
        	schemaName,
    		packageId,
    		componentId,
    		pinId,
    		startDate,
    		endDate,
    		percent);
    }
    
    /**
     * Inserts the record for blocking the component because of theta.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param percent Blocking percent
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
    public void blockTheta(
            DBConnectionAuto connection,
            String schemaName,
            String packageId,
            String componentId,
            String pinId,
            Date startDate,
            Date endDate,
            Double percent)
        throws NullPointerException, DataNotFoundException, SQLException {
        
        blockForReason(
        	connection,
        	schemaName,
        	packageId,
        	componentId,
        	pinId,
        	startDate,
        	endDate,
        	BLOCK_THETA,
        	percent);
    }    

    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getLatestDeliveryDate(
     * java.lang.String)
     */
    public Date getLatestDeliveryDate(String packageId) 
        throws NullPointerException, DataNotFoundException, SQLException {
        
        return getLatestDeliveryDate(connection, schemaName, packageId);
        
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getLatestDeliveryDate(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String)
     */
    public Date getLatestDeliveryDate(
            DBConnectionAuto connection,
            String schemaName,
            String packageId)
        throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.late_delivery_date.instance",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.late_delivery_date.instance"
                );
  
        queryTemplate = StringHelper.replaceInPattern(queryTemplate, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.late_delivery_date.instance: malformed"
                );
        
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(packageId),
            0);
        BusinessUtils.pukeAtProperty(
                query,
                "businessdata.query.late_delivery_date.instance: malformed"
                );
 
        DBData data = connection.executeQuery(query);

        DBRow[] rows = data.getAllRows();
        
        // Only the first row's date is returned, and it is null when that column is null. No row
        // at all is an error.
        if (null != rows && 0 < rows.length) {
            return rows[0].getDate(1);
        }
        
        throw new DataNotFoundException("No latest delivery date found for package " + packageId);
    }
    
    /**
     * Retrieves unique item IDs of the package from the database.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @return List ID list of the items in the package 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#getUniqueItemIDList(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String)
     */
    public List getUniqueItemIDList(
        DBConnectionAuto connection,
        String schemaName,
        String packageId
        ) throws NullPointerException, DataNotFoundException, SQLException {

        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
         
        String queryTemplate = BusinessUtils.obtainProperty(
            "businessdata.query.all_package_item_id_list",
            serverProperties, 
            bundle);
        BusinessUtils.pukeAtProperty(
                queryTemplate,
                "businessdata.query.all_package_item_id_list"
                );
                
        // The package ID fills both the package and the component position, so the query covers
        // the whole package.
        String query = BusinessUtils.formQuery(queryTemplate, schemaName, packageId, packageId);
        BusinessUtils.pukeAtProperty(
                query, 
                "businessdata.query.all_package_item_id_list: malformed"
                );
        return BusinessUtils.runQuery(connection, query, "getUniqueItemIDList()");
    }
    
    /**
     * Retrieves unique item IDs of the package from the database. 
     * @param packageId Package ID
     * @return List ID list of the items in the package 
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     * @see org.synorel.businessdata.component.IBTComponentAccess#getUniqueItemIDList(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String)
     */
    public List getUniqueItemIDList(
        String packageId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        return getUniqueItemIDList(connection, schemaName, packageId);
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getAllPackages4Program(
     * java.lang.String)
     */
    public List<String> getAllPackages4Program(String programId) 
        throws NullPointerException, DataNotFoundException, SQLException {

        return getAllPackages4Program(connection, schemaName, programId);
    }
    
    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#getAllPackages4Program(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String)
     */
    public List<String> getAllPackages4Program(
        DBConnectionAuto connection, 
        String schemaName, 
        String programId)
        throws NullPointerException, DataNotFoundException,
        SQLException {
 
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(programId, "Program ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.all_packages_for_program",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.all_packages_for_program"
            );

        // The quoted program ID goes into slot 1 before the schema goes into slot 999.
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(programId),
            1);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.all_packages_for_program: malformed"
            );
            
        query = StringHelper.replaceInPattern(query, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.all_packages_for_program: malformed"
            );
            
        return BusinessUtils.runQuery(
            connection,
            query,
            "getUniqueItemIDList()"
            );
        }

    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#isPackageReleased(java.lang.String)
     */
    public boolean isPackageReleased(String contentPackageID)
            throws NullPointerException, DataNotFoundException, SQLException {

        return this.isPackageReleased(
                this.connection,
                this.schemaName,
                contentPackageID);
    }

    /* (non-Javadoc)
     * @see org.synorel.businessdata.component.IBTComponentAccess#isPackageReleased(
     * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String)
     */
    public boolean isPackageReleased(DBConnectionAuto connection, 
            String schemaName, String contentPackageID)
        throws NullPointerException, DataNotFoundException, SQLException {

        boolean retVal = false;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(contentPackageID, "Package ID");
        
        String queryTemplate = 
            BusinessUtils.obtainProperty(
                "businessdata.query.released_sites_for_package",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            queryTemplate,
            "businessdata.query.released_sites_for_package"
            );

        // Here the package slot 0 is filled before the schema slot 999.
        String query = StringHelper.replaceInPattern(queryTemplate, 
            TargetComponent.quoted(contentPackageID),
            0);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.released_sites_for_package: malformed"
            );

        query = StringHelper.replaceInPattern(query, 
            schemaName, 
            999);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.query.released_sites_for_package: malformed"
            );

        // A DataNotFoundException from runQuery counts as "no sites", so the package is reported
        // as not released. SQL errors still propagate.
        try {
        	List<String> sites = BusinessUtils.runQuery(
                connection,
                query,
                "Ignore it"
                );
            if (null != sites) {
                // Released as soon as any site other than the lab site is present
                for (String site : sites) {
                	// Whitespace around a site value is ignored, so " 99999 " still counts as the
                	// lab site. A package listed only for SITE_LAB, or for no site, is not
                	// released.
                	if (!site.trim().equalsIgnoreCase(SITE_LAB)) {
                		retVal = true;
                		break;
                	}
                }
            }
        } catch (DataNotFoundException e) {
        	retVal = false;
        }
        
        return retVal;
    }
    
    
    /******************************************************************************/
    /**************************** AUXILIARY FUNCTIONS *****************************/
    /******************************************************************************/
    /**
     * A helper function that allows to block testing components.  Can be used for
     * administrative, score, right seen, right answered, theta. The PIN ID
     * may be null.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @param componentId Component ID
     * @param pinId PIN ID/Unit code to filter out
     * @param startDate Start Date
     * @param endDate End Date
     * @param blockCode Code explaining purpose of the blocking
     * @param percent Blocking percent
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
	public static void blockForReason(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId,
        String pinId,
        Date startDate,
        Date endDate,
        String blockCode,
        Double percent
        ) throws NullPointerException, DataNotFoundException, SQLException {

        // Every argument except pinId and percent is checked for null before the template is read.
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        BusinessUtils.pukeAtNull(startDate, "Start Date");
        BusinessUtils.pukeAtNull(endDate, "End Date");
        BusinessUtils.pukeAtNull(blockCode, "Blocking Code");
 
        String query = 
            BusinessUtils.obtainProperty(
                "businessdata.create.block_component",
                serverProperties,
                bundle
                );
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: not found"
            );

        // Slots are filled in this order: schema (999), package (0), component (1), start date
        // (81), end date (82), PIN (83), block code (84), percent (85). A pukeAtProperty check
        // follows most steps, so its message names the value that was just filled in.
        query = StringHelper.replaceInPattern(query, schemaName, 999); 
            
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(packageId),
            0);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: Package ID"
            );
            
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(componentId),
            1);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: Component ID"
            );
 
        query = StringHelper.replaceInPattern(query,
            StringHelper.javaDate2OracleDate(startDate),
            81);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: Start Date"
            );

        query = StringHelper.replaceInPattern(query,
            StringHelper.javaDate2OracleDate(endDate),
            82);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: End Date"
            );
            
		// The PIN slot 83 is always filled, in one of three ways. A given PIN goes in quoted. With
		// no PIN and block code "0" or "1", the bare SQL literal null goes in. With no PIN and any
		// other code, a quoted "*" goes in. So a score block without a PIN (BLOCK_SCORE is "1")
		// stores null, while right-seen, right-answered and theta blocks without a PIN store "*".
		if (null!=pinId) { 
	        query = StringHelper.replaceInPattern(query,
	            TargetComponent.quoted(pinId),
	            83);
		} else {
			// The codes are digit strings, so equalsIgnoreCase acts as plain equality here. No
			// constant in this class stands for "0".
			if (blockCode.equalsIgnoreCase("0") || blockCode.equalsIgnoreCase("1")) {
				query = StringHelper.replaceInPattern(query,
	            "null",
	            83);
	        } else {	
		        query = StringHelper.replaceInPattern(query,
		            StringHelper.decorateWithQuotes("*"),
		            83);
				
			}
		}	
       
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: PIN ID"
            );

        query = StringHelper.replaceInPattern(query,
        	TargetComponent.quoted(blockCode),
        	84);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: PIN value"
            );
                   
        // percent is not checked for null with the other arguments, so a null Double throws
        // NullPointerException from toString at this point. For example, 100.0 is written as
        // "100.0", the same text as BLOCK_PERCENT_DEFAULT.
        query = StringHelper.replaceInPattern(query,
        	percent.toString(),
            85);
        BusinessUtils.pukeAtProperty(
            query,
            "businessdata.create.block_component: malformed: Percent"
            );
            
        connection.executeUpdate(query);
	}
	
	/* (non-Javadoc)
	 * @see org.synorel.businessdata.component.IBTComponentAccess#getAllAccNumFromTable(
	 * org.synorel.util.db.DBConnectionAuto, java.lang.String, java.lang.String, java.lang.String)
	 */
	public List<String> getAllAccNumFromTable(
        DBConnectionAuto connection,
        String schemaName,
        String packageId,
        String componentId
        ) throws NullPointerException, DataNotFoundException, SQLException {
        
        List<String> retVal = null;
        
        BusinessUtils.pukeAtNull(connection, "DB Connection");
        BusinessUtils.pukeAtNull(schemaName, "Schema name");
        BusinessUtils.pukeAtNull(packageId, "Package ID");
        BusinessUtils.pukeAtNull(componentId, "Component ID");
        
        try {
        	// The item table is read through getComponentValue, so version-0 resolution,
        	// decryption and decompression all happen before parsing.
        	byte[] byteArray = this.getComponentValue(connection, schemaName, packageId, componentId);
 		    ItemTableDataAccess itda = new ItemTableDataAccess(byteArray);
 		    // The accession-number list is read differently for IPackager packages, which costs
 		    // one extra query per call.
 		    if (isIpackagerpackage(connection, schemaName, packageId)) {
 		    	retVal = itda.getAccnumListForIpackage();
 		    }
 		    else {
 		    	retVal = itda.getAccnumList();
 		    }
        } catch (ComponentIDException e) {
        	// ID and parsing errors are all reported as DataNotFoundException carrying only the
        	// original message.
        	throw new DataNotFoundException(e.getMessage());
        }catch (ParserConfigurationException e) {
        	throw new DataNotFoundException(e.getMessage());
        }catch (SAXException e) {
			throw new DataNotFoundException(e.getMessage());
		}catch (IOException e) {
			throw new DataNotFoundException(e.getMessage());
		}
        
        // A null list from the item table is an error; an empty one is returned as is.
        if (null == retVal) throw new DataNotFoundException("Item Table is empty of any items");
        return retVal;
	}

	/**
	 * Returns the list of CTLs (not PINs) based on the component id in the package
	 * @param connection DB Connection
	 * @param schemaName Schema name
	 * @param packageId Package ID
	 * @param componentId Component ID
	 * @return list of CTL IDs
	 * @throws NullPointerException
	 * @throws DataNotFoundException
	 * @throws SQLException
	 */
	public List<String> getAllCtlsForCmpntId(
	        DBConnectionAuto connection,
	        String schemaName,
	        String packageId,
	        String componentId)
	        throws NullPointerException, DataNotFoundException, SQLException {
		
		// The arguments are not null-checked here. No rows gives an empty list, not an exception.
		List<String> retVal = new ArrayList<String>();
		
		String queryKey = "businessdata.query.get_ctl_by_cmpid";
		String query = BusinessUtils.obtainProperty(queryKey, serverProperties, bundle);
        BusinessUtils.pukeAtProperty(query, queryKey + ": not found");

        query = StringHelper.replaceInPattern(query, schemaName, 999);
        
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(packageId),
            0
            );
        BusinessUtils.pukeAtProperty(
            query,
            queryKey + ": malformed: Package ID"
            );
 
        query = StringHelper.replaceInPattern(query, 
                TargetComponent.quoted(componentId),
                1
                );
        BusinessUtils.pukeAtProperty(
            query,
            queryKey + ": malformed: Package ID"
            );

        DBData data = connection.executeQuery(query);
        DBRow[] rows = data.getAllRows();
        for (int pos=0; pos<rows.length; pos++) {
        	retVal.add(rows[pos].getString(1));
        }
        return retVal;
		
	}
	
    /**
     * A helper function that cheks whether Package Id refers to IPackager or regular package.
     * @param connection DB Connection
     * @param schemaName Schema name
     * @param packageId Package ID
     * @return true if the package flag is "X"
     * @throws NullPointerException when wrong query
     * @throws DataNotFoundException when wrong query
     * @throws SQLException when wrong query
     */
	public boolean isIpackagerpackage(DBConnectionAuto connection, String schemaName, String packageId) throws NullPointerException, DataNotFoundException, SQLException {		
		
		String queryKey = "businessdata.query.check_is_ipackager";
		String query = BusinessUtils.obtainProperty(queryKey, serverProperties, bundle);
        BusinessUtils.pukeAtProperty(query, queryKey + ": not found");

        query = StringHelper.replaceInPattern(query, schemaName, 999);
        
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(packageId),
            0
            );
        BusinessUtils.pukeAtProperty(
            query,
            queryKey + ": malformed: Package ID"
            );
 
        boolean isIpackager = false;
        DBData data = connection.executeQuery(query);
        // No row leaves the empty string, and a null column becomes "N"; both give false. Only
        // "X", in either case, marks an IPackager package.
        String isIpackager_str = "";
        if (data.getNumberRows()>0) {
        	isIpackager_str = data.getRowAt(1).getString(1);
        }
        if (isIpackager_str==null) {
        	isIpackager_str = "N";
        }
        if (isIpackager_str.equalsIgnoreCase("X")) {
        	isIpackager = true;
        }
		return isIpackager;		
	}

	/* (non-Javadoc)
	 * @see org.synorel.businessdata.component.IBTComponentAccess#getAllAccNumFromTable(
	 * java.lang.String, java.lang.String)
	 */
	public List<String> getAllAccNumFromTable(String packageId, String componentId)
			throws NullPointerException, DataNotFoundException, SQLException {
        
        return getAllAccNumFromTable(connection, schemaName, packageId, componentId);
	}
	
	/**
	 * For each accession-number entry of the item table, looks up a component with
	 * max_version_component. Entries with no row are dropped, so the result can be shorter than
	 * the table and its positions may not line up with it. Order is kept.
	 */
	public List<String> getAllAccNumHighestVrsn(
	        DBConnectionAuto connection,
	        String schemaName,
	        String packageId,
	        String componentId)
	        throws NullPointerException, DataNotFoundException, SQLException {
		
		List<String> allAccNums = getAllAccNumFromTable(connection, schemaName, packageId, componentId);

		List<String> retVal = new ArrayList<String>();
		
		String queryKey = "businessdata.query.max_version_component";
		String query = BusinessUtils.obtainProperty(queryKey, serverProperties, bundle);
        BusinessUtils.pukeAtProperty(query, queryKey + ": not found");

        query = StringHelper.replaceInPattern(query, schemaName, 999);
        
        query = StringHelper.replaceInPattern(query, 
            TargetComponent.quoted(packageId),
            0
            );
        BusinessUtils.pukeAtProperty(
            query,
            queryKey + ": malformed: Package ID"
            );
 
        Iterator<String> iterator = allAccNums.iterator();
        
		while (iterator.hasNext()) {
			String accNumComponentId = iterator.next();
            // The base query, with schema and package already filled, is reused; only slot 1
            // changes per entry. One query runs per entry.
            String componentQuery = StringHelper.replaceInPattern(query, 
            		TargetComponent.quoted(accNumComponentId),
            		1
                    );
            BusinessUtils.pukeAtProperty(
                componentQuery,
                queryKey + ": malformed: Component ID"
                );
            DBData data = connection.executeQuery(componentQuery);
            if (data.getNumberRows()>0) {
                retVal.add(data.getRowAt(1).getString(1));	
            }		                
        }
		return retVal;
	}
	
	public List<String> getAllAccNumHighestVrsn(String packageId, String componentId)
	throws NullPointerException, DataNotFoundException, SQLException {

	return getAllAccNumHighestVrsn(connection, schemaName, packageId, componentId);
}
}
