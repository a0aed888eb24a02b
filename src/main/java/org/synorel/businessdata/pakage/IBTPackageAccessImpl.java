package org.synorel.businessdata.pakage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.synorel.businessdata.BusinessUtils;
import org.synorel.businessdata.DataNotFoundException;
import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The implementation for communication between a business track and an IBT package.
 * The connection is only set through the appropriate constructor
 *
 */
public class IBTPackageAccessImpl implements IBTPackageAccess {
    
    private static final Logger logger = LoggerFactory.getLogger(IBTPackageAccessImpl.class);
    
    
    /**
     * ResourceBundle for package statements
     */
    private static ResourceBundle bundle;
    
    /**
     * When present, the statements are read from ibt.server.properties instead of the bundle
     */
    private static Properties serverProp = (Properties)System.getProperties().get("ibt.server.properties");

    static {
        if (serverProp==null){
            try {
                bundle = ResourceBundle.getBundle("org.synorel.businessdata.pakage.access", Locale.getDefault(), IBTPackageAccessImpl.class.getClassLoader());
            } catch (MissingResourceException e) {
                // A missing bundle is not fatal at class load; the failure surfaces later as a
                // DataNotFoundException when a statement is read.
                bundle = null;
            }
        } else {
            logger.info("IBTPackageAccessImpl: Using ibt.server.properties");
        }
    }    


    /**
     * connection to a database
     */
    private DBConnectionAuto connection = null;
    private String schemaName = null;

    /**
     * Constructor which accepts a connection to a database.
     * If the database connection is rolled-back or committed the passed method must handle that
     *
     * @param connection
     * @throws NullPointerException if connection is null
     * @throws SQLException if the connection is closed
     */
    public IBTPackageAccessImpl (DBConnectionAuto connection) throws NullPointerException, SQLException {
        // The no-argument constructor sets nothing, so the connection is assigned only after the
        // null and closed checks pass.
        this();
        BusinessUtils.pukeAtNull(connection,"DB Connection");
        // Only a DBConnectionTrans can be checked for being closed; other connections are accepted
        // as they are.
        if ((connection instanceof DBConnectionTrans) && ((DBConnectionTrans)connection).isClosed()) {
            throw new SQLException("IBTComponentAccess: Cannot use a closed connection");
        }
        this.connection = connection;
    }
    
    /**
     * Constructor which accepts a connection to a test bank and its schema name.
     * If the database connection is rolled-back or committed the passed method must handle that
     *
     * @param connection
     * @param testbankSchemaName
     * @throws NullPointerException if connection or testbankSchemaName is null
     * @throws SQLException if the connection is closed
     */
    public IBTPackageAccessImpl (DBConnectionAuto connection, String testbankSchemaName) throws NullPointerException, SQLException {
        this(connection);
        BusinessUtils.pukeAtNull(testbankSchemaName,"Schema name");
        this.schemaName = testbankSchemaName;
    }

    /**
     * Minimal constructor; sets no connection.
     */
    public IBTPackageAccessImpl () throws NullPointerException {
    }

    /**
     * Method to remove the package specified by the given package id.
     *
     * @param packid String
     * @throws Exception
     */
    @Override
    public void removePackage(String packid) throws Exception {
        // check for valid string
        BusinessUtils.pukeAtNull(packid, "Invalid Package ID");
        // execute each of the standard package delete statements
        List<String> order = readOrder(1);
        // Deletes run in the listed order, one executeUpdate each; if one throws, the rest are
        // skipped and commit or rollback is left to the connection's owner.
        for (String itemName : order) {
            // Each item named in order.delete needs a matching "<item>.delete" statement.
            String lookup = itemName + ".delete";
            // Placeholder 999 in each delete statement takes the schema name; with the
            // one-argument constructor schemaName stays null and that null is what gets passed.
            String stmt = StringHelper.replaceInPattern(BusinessUtils.obtainProperty(lookup, serverProp, bundle), schemaName, 999);
            // Single quotes in the id are doubled before it is quoted, so an id like O'Neil
            // becomes 'O''Neil' and stays one SQL string literal.
            stmt = StringHelper.replaceInPattern(stmt, StringHelper.decorateWithQuotes(escapeLiteral(packid)), 0);
            connection.executeUpdate(stmt);
        }
    }

    /**
     * Doubles single quotes so the value stays inside an SQL string literal.
     *
     * @param value String
     * @return the value with each single quote doubled
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Method to get the order of the package items for the given operation
     *
     * @param oper int value indicating whether the desired order is for select 0 or delete 1
     * @return List of item names
     */
    private List<String> readOrder(int oper) throws DataNotFoundException {
        // get the order string
        String order = "";
        // Any other oper value leaves order empty and returns an empty list.
        if (oper == 0) {
            order = BusinessUtils.obtainProperty("order.select", serverProp, bundle);
        } else if (oper == 1) {
            order = BusinessUtils.obtainProperty("order.delete", serverProp, bundle);
        }
        // break the order into its component pieces
        List<String> rv = new ArrayList<String>();
        // Commas and spaces both separate names, and repeated separators give no empty entries, so
        // "a, b" yields [a, b].
        StringTokenizer st = new StringTokenizer(order, " ,");
        // extract the component name
        while (st.hasMoreTokens()) {
            rv.add(st.nextToken());
        }
        return rv;
    }

}
