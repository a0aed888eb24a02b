package org.synorel.businessdata.component;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.SecretKey;

import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBConnectionTrans;
import org.synorel.util.encryption.SecretKeyEncryption;
import org.synorel.util.logging.Log;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores components into the target database.
 */
public class TargetComponent {
	private static final Logger logger = LoggerFactory.getLogger(TargetComponent.class);

	private static ResourceBundle bundle;

	/**
	 * When these server properties exist the bundle is never loaded and stays null, so every query
	 * lookup through getRb() throws NullPointerException.
	 */
	private static Properties serverProperties = (Properties) System.getProperties().get("ibt.server.properties");

	static {

		if (serverProperties == null) {
			try {
				bundle = ResourceBundle.getBundle("org.synorel.businessdata.component.access", Locale.getDefault(),
						TargetComponent.class.getClassLoader());
			}
			catch (MissingResourceException e) {
				/* Resource bundle failed to load */
				bundle = null;
			}
		}
		else {
			logger.info("IBTComponentAccessImpl: Using ibt.server.properties");
		}
	}

	/**
	 * Constant value for max item size in TST_CMP table.
	 */
	public static final long MAX_ITEM_SIZE = 500000;

	/**
	 * Container for all properties
	 */
	private TargetComponentProps props;

	public TargetComponentProps getProperties() {
		return props;
	}

	/*
	 * Database connection object
	 */
	private DBConnectionAuto db;

	/**
	 * Component Id.
	 */
	private String compId;

	/**
	 * Component type: characters 17 to 20 of <code>compId</code>.
	 */
	private String type;

	/**
	 * Prefix: leading 3 characters of compId.
	 */
	private String prefix;

	private SecretKeyEncryption encryptor = new SecretKeyEncryption();

	/**
	 * Key derived from this instance's password.
	 */
	private SecretKey secretKey = null;

	/**
	 * Construct an object without specification of component's Id.
	 *
	 * @param auto
	 *            Provides connection to a database
	 */
	public TargetComponent(DBConnectionAuto auto) {
		db = auto;
		props = new TargetComponentProps();
		initProps();
	}

	private void initProps() {
		getProperties().setRb(bundle);
		getProperties().setOwner(this);
	}

	/**
	 * Called from setEncrPwd, so the encryptor and key follow the last password set on this
	 * instance; if key generation throws, both become null and a later store() with a password
	 * fails with an "Encryption requested" exception.
	 */
	protected void updateKey() {

		try {
			if (null != getProperties().getEncrPwd()) {
				encryptor = new SecretKeyEncryption();
			}

			// The key is derived even when the password is null; whatever that call does with null
			// decides the state, and any exception nulls both fields.
			secretKey = encryptor != null
					? SecretKeyEncryption.generateSecretKeyjFromPassword(getProperties().getEncrPwd()) : null;

		}
		catch (Exception e) {
			encryptor = null;
			secretKey = null;

		}
	}

	/**
	 * Construct an object with specification of component's Id. This will serve need of creating Copy, Scoring Rule or Response Template;
	 *
	 * @param auto
	 *            Provides connection to a database
	 * @param cmpId
	 *            Component Id
	 */
	public TargetComponent(DBConnectionAuto auto, String cmpId) {
		this(auto);

		parseCompId(cmpId);
	}

	private void parseCompId(String cmpId) {
		compId = cmpId != null ? cmpId.trim() : null;
		// Characters 17 to 20 (end exclusive) give the 3-character type and 0 to 3 the prefix; a
		// non-null id shorter than 20 characters after trimming throws
		// StringIndexOutOfBoundsException.
		type = compId != null ? compId.substring(17, 20) : null;
		prefix = compId != null ? compId.substring(0, 3) : null;
	}

	/**
	 * Construct an object whose component Id is looked up by component name and type.
	 *
	 * @param trans
	 *            Provides transactional connection to a database
	 * @param typeCode
	 *            3 character type mnemonics - TextCopy, Scoring Rule, etc.
	 * @param name
	 *            3 character component name
	 * @throws Exception
	 *             on error
	 */
	public TargetComponent(DBConnectionTrans trans, String typeCode, String name) throws Exception {
		this(trans);

		// Both values must be non-null and exactly 3 characters after trimming.
		if (typeCode != null && name != null && typeCode.trim().length() == 3 && name.trim().length() == 3) {
			// The pattern follows ComponentID: the name at characters 6 to 8 and the type code at
			// 17 to 19 of a 23-character id, with single-character wildcards between.
			String nameStr = quoted("______" + name.trim() + "________" + typeCode.trim() + "___");

			String query = getProperties().getRb().getString("target.component.create_by_name_type");

			if (query != null) {
				query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
				query = StringHelper.replaceInPattern(query, props.getPackageID(), 0);
				query = StringHelper.replaceInPattern(query, nameStr, 1);

				// Takes column 1 of the first row, with its type and prefix; an empty result throws
				// ArrayIndexOutOfBoundsException. If the query property is null, compId stays null
				// and type is never set.
				parseCompId(db.executeQuery(query).getAllRows()[0].getString(1));
			}
		}
		else {
			throw (new Exception("TargetComponent(type, name): Invalid parameter"));
		}
	}

	/**
	 * Component Id of stored object.
	 *
	 * @return cmpId
	 */
	public String getCompID() {
		return compId;
	}

	/**
	 * True of component with specified <b>TST:CMP_ID</b> is present in TST_CMP schema.
	 *
	 * @return true if this component is already present in database otherwise false
	 * @throws Exception
	 *             on error
	 */
	public boolean isPresent() throws Exception {
		boolean result = false;

		String query = getProperties().getRb().getString("target.component.check");

		if (query != null) {
			query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
			query = StringHelper.replaceInPattern(query, quoted(props.getPackageID()), 0);
			query = StringHelper.replaceInPattern(query, quoted(compId), 1);

			result = 0 < db.executeQuery(query).getAllRows().length;
		}

		return result;
	}

	/**
	 * For Bulk Migration: inserts the parent/child relation without checking that the parent exists.
	 *
	 * @param parentID
	 * @throws Exception
	 */
	public void setParentBulk(String parentID) throws Exception {
		String insertStmt = getProperties().getRb().getString("target.child.insert");
		insertStmt = StringHelper.replaceInPattern(insertStmt, props.getTgtSchema(), 999);
		insertStmt = StringHelper.replaceInPattern(insertStmt, quoted(getProperties().getPackageID()), 0);
		insertStmt = StringHelper.replaceInPattern(insertStmt, quoted(compId), 1);
		insertStmt = StringHelper.replaceInPattern(insertStmt, quoted(parentID), 2);
		db.executeUpdate(insertStmt);

	}

	/**
	 * Creates parent/child relations: this is presumed for Scoring rules only.
	 *
	 * @param parentID
	 * @return true if a parent was set, otherwise false
	 * @throws Exception
	 */
	public boolean setParent(String parentID) throws Exception {
		/*
		 * 1. Check if Parent exists 2. Check if child exists
		 *
		 * 3. Delete all records from TST_REL for this child 4. Insert new record.
		 *
		 */
		boolean result = false;

		// The parent borrows this object's properties so its presence check runs against the same
		// schema and package.
		TargetComponent parent = new TargetComponent(db, parentID);
		parent.copyFrom(this);

		// The old relation is deleted before the new insert so a repeated call leaves one row;
		// nothing is changed unless both components exist.
		if (parent.isPresent() && this.isPresent()) {
			String query = getProperties().getRb().getString("target.child.delete");

			if (query != null) {
				query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
				query = StringHelper.replaceInPattern(query, quoted(getProperties().getPackageID()), 0);
				query = StringHelper.replaceInPattern(query, quoted(compId), 1);
				query = StringHelper.replaceInPattern(query, quoted(parentID), 2);

				db.executeUpdate(query);

				query = getProperties().getRb().getString("target.child.insert");
				query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
				query = StringHelper.replaceInPattern(query, quoted(getProperties().getPackageID()), 0);
				query = StringHelper.replaceInPattern(query, quoted(compId), 1);
				query = StringHelper.replaceInPattern(query, quoted(parentID), 2);

				db.executeUpdate(query);

				result = true;
			}
		}

		return result;
	}

	public static String quoted(String value) {
		// Doubling single quotes keeps a value inside one SQL string literal, e.g. O'Neil becomes
		// O''Neil.
		return StringHelper.decorateWithQuotes(null == value ? null : value.replace("'", "''"));
	}

	private String buildPackageSql(String insertSQL) throws Exception {

		insertSQL = StringHelper.replaceInPattern(insertSQL, props.getTgtSchema(), 999);

		if (null == props.getScoringCode()) {
			insertSQL = StringHelper.replaceInPattern(insertSQL, "null", 12);
		}
		else {
			insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(props.getScoringCode()), 12);
		}

		if (null == props.getTUNID()) {
			insertSQL = StringHelper.replaceInPattern(insertSQL, "null", 13);
		}
		else {
			insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(props.getTUNID()), 13);
		}

		if (!getProperties().isFlCLEP()) {
			// No user and department for TPs
			insertSQL = StringHelper.replaceInPattern(insertSQL, StringHelper.decorateWithQuotes(" "), 10);
			insertSQL = StringHelper.replaceInPattern(insertSQL, StringHelper.decorateWithQuotes(" "), 11);
		}
		else {
			insertSQL = StringHelper.replaceInPattern(insertSQL, StringHelper.decorateWithQuotes("Military"), 11);
			insertSQL = StringHelper.replaceInPattern(insertSQL, StringHelper.decorateWithQuotes("CLEPClientExecu"),
					10);
		}
		insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(getProperties().getPackageID()), 0);
		insertSQL = StringHelper.replaceInPattern(insertSQL, "0", 1);

		String packageDescription = getProperties().getPackageDesc();
		// Quotes in the description are replaced by spaces, and a null description becomes two
		// spaces.
		packageDescription = StringHelper.decorateWithQuotes(null == (packageDescription) ? "  " : packageDescription.replace('\'', ' '));
		insertSQL = StringHelper.replaceInPattern(insertSQL, packageDescription, 2);

		String tmp = getProperties().getDateDeliveryErl();
		// A missing earliest delivery date defaults to 01/01/1970 and a missing latest one to
		// 01/01/2070, so the window is open.
		tmp = null == (tmp) ? "TO_DATE('01/01/1970',"
		+ "'mm/dd/yyyy') " : "TO_DATE('" + tmp.replace("'", "''") + "', 'mm/dd/yyyy')";
		insertSQL = StringHelper.replaceInPattern(insertSQL, tmp, 3);

		tmp = getProperties().getDateDeliveryLts();

		tmp = null == (tmp) ? "TO_DATE('01/01/2070',"
		+ "'mm/dd/yyyy') " : "TO_DATE('" + tmp.replace("'", "''") + "', 'mm/dd/yyyy')";
		insertSQL = StringHelper.replaceInPattern(insertSQL, tmp, 4);

		// These will be changed after import
		insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(null == (prefix) ? " " : prefix), 5);
		insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(null == (getProperties().getFunctionCode()) ? "00000" : getProperties().getFunctionCode()), 6);
		insertSQL = StringHelper.replaceInPattern(insertSQL, "1", 7);
		insertSQL = StringHelper.replaceInPattern(insertSQL, "" + MAX_ITEM_SIZE, 8);

		insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(null == (getProperties().getParentPackageID()) ? " " : getProperties().getParentPackageID()), 9);

		// Slots 14 to 16 are filled only for the non-CLEP create statement, which is the one that
		// has them.
		if (!getProperties().isFlCLEP()) {
			insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(getProperties().getAcdDataFromIBISFlag()), 14);
			insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(getProperties().getMultiStageTestDeliveryFlag()), 15);
			insertSQL = StringHelper.replaceInPattern(insertSQL, quoted(getProperties().getScoreModel()), 16);

		}
		return insertSQL;
	}

	private void storeEncryption() throws Exception {
		String query = getProperties().getRb().getString("target.encryption.delete");

		if (query != null) {
			query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
			query = StringHelper.replaceInPattern(query, quoted(getProperties().getPackageID()), 0);

			db.executeUpdate(query);

			query = getProperties().getRb().getString("target.encryption.create");

			if (query != null) {
				query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);

				db.executePreparedUpdate(query,
						new Object[] {
								getProperties().getPackageID(),
								null != encryptor && null != secretKey ? secretKey.getEncoded() : "CLEAR".getBytes()
						});
			}
			else {
				throw (new Exception("TargetComponent.store(): target.encryption.create property not found"));
			}
		}
		else {
			throw (new Exception("TargetComponent.store(): target.encryption.delete property not found"));
		}
	}

	/**
	 * Create a record in TST_PKG schema, then store the encryption key and the forms.
	 *
	 * @throws Exception
	 */
	private void storePackage() throws Exception {
		String query = getProperties().getRb().getString("target.package.check");

		if (query != null) {
			query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
			query = StringHelper.replaceInPattern(query, quoted(getProperties().getPackageID()), 0);

			// A package row that already exists is kept; the key and forms are stored again.
			boolean exists = 0 < db.executeQuery(query).getNumberRows();

			if (getProperties().isFlCLEP()) {
				query = getProperties().getRb().getString("target.package.create.legacy");// "Legacy" models
			}
			else {
				query = getProperties().getRb().getString("target.package.create");
			}

			if (query != null) {
				query = buildPackageSql(query);

				// Exactly one row must be created for a new package; the encryption and form rows
				// follow only after that.
				if (!exists && 1 != db.executeUpdate(query)) {
					throw new Exception("TargetComponent.store(): Failed to create row in TST_PKG table");
				}
				storeEncryption();
				storeForms();
			}
			else {
				throw (new Exception("TargetComponent.store(): target.package.create property not found"));
			}
		}
		else {
			throw (new Exception("TargetComponent.store(): target.package.check property not found"));
		}
	}

	/**
	 * Store the form names and their elements in the TST_FRM table.
	 *
	 * @throws Exception
	 *             if a required property is missing
	 */
	private void storeForms() throws Exception {

		// With no form map, existing form rows for the package are left as they are.
		HashMap<String, ArrayList<String>> formKeyMap = getProperties().getBlockingFormMap();

		if (formKeyMap != null) {

			String deleteQuery = getProperties().getRb().getString("target.form.delete");

			if (deleteQuery == null) {
				throw (new Exception("TargetComponent.store(): target.form.delete property not found"));
			}
			deleteQuery = StringHelper.replaceInPattern(deleteQuery, props.getTgtSchema(), 999);
			deleteQuery = StringHelper.replaceInPattern(deleteQuery, quoted(getProperties().getPackageID()), 0);

			Log.info(getClass().getName() + " processTstFormTable()-  Deleting form table for Pkg " + getProperties().getPackageID());
			db.executeUpdate(deleteQuery);

			ArrayList<String> values = null;

			Iterator<String> iter = formKeyMap.keySet().iterator();

			while (iter.hasNext()) {
				String insertQuery = getProperties().getRb().getString("target.form.create");

				if (insertQuery == null) {
					throw (new Exception("TargetComponent.store(): target.form.create property not found"));
				}
				insertQuery = StringHelper.replaceInPattern(insertQuery, props.getTgtSchema(), 999);
				String template = insertQuery;
				String formName = iter.next();
				values = formKeyMap.get(formName);

				if (values != null) {
					for (int i = 0; i < values.size(); i++) {
						Object value = values.get(i);
						// The first six characters of the package id are split into two
						// 3-character parts; a shorter id throws StringIndexOutOfBoundsException.
						String part1 = getProperties().getPackageID().substring(0, 3);
						String part2 = getProperties().getPackageID().substring(3, 6);
						// Each element fills its own copy of the template; failures are logged
						// and skipped.
						insertQuery = template;
						insertQuery = StringHelper.replaceInPattern(insertQuery, StringHelper.decorateWithQuotes("1"), 0);
						insertQuery = StringHelper.replaceInPattern(insertQuery, quoted(getProperties().getPackageID()), 1);
						insertQuery = StringHelper.replaceInPattern(insertQuery, quoted(part1), 2);
						insertQuery = StringHelper.replaceInPattern(insertQuery, quoted(part2), 3);
						insertQuery = StringHelper.replaceInPattern(insertQuery, quoted(value.toString()), 4);
						insertQuery = StringHelper.replaceInPattern(insertQuery, quoted(formName), 5);
						insertQuery = StringHelper.replaceInPattern(insertQuery, StringHelper.decorateWithQuotes("Appsuite Migration Tool"), 6);
						try {
							if (insertQuery != null) {
								Log.info("Writing to form table \t" + insertQuery);
								db.executeUpdate(insertQuery);
							}
						}
						catch (Throwable t) {
							Log.info(getClass().getName() + " processTstFormTable()\t" + t.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Store compressed binary stream into the open schema TST_CMP.
	 *
	 * @param binaryContent
	 * @return Size of encrypted object
	 * @throws Exception
	 *             on error
	 */
	public int store(byte[] binaryContent) throws Exception {
		int size = -1;

		if (null == db) {
			throw new Exception("Invalid(null) object: target database");
		}
		// store() needs a type, so only the constructors taking or looking up a component id
		// prepare it; with the connection-only constructor type is null and this line throws
		// NullPointerException.
		if (type.equalsIgnoreCase("PKG")) {
			storePackage();
		}

		byte[] copy = binaryContent;

		// Read before the null check below, so a null binaryContent throws NullPointerException
		// here.
		int originalSize = binaryContent.length;
		int compressedSize = 0;
		int encryptedSize = 0;

		// compressedSize stays 0 when compression is off, and encryptedSize stays 0 when nothing
		// is encrypted; both zeros are written to the row and the return value is then 0.
		if (getProperties().isFlCompress() && null != binaryContent) {
			copy = compress(binaryContent);
			compressedSize = copy.length;
		}
		// Encryption applies to the compressed bytes, so readers must decrypt before inflating;
		// only ids whose type is in TYPES_TO_ENCRYPT are encrypted.
		if (null != getProperties().getEncrPwd() && null != copy) {
			if (needsEncryption(compId)) {
				if (null != encryptor) {
					if (null != secretKey) {
						copy = SecretKeyEncryption.encryptMessageBySecretKey(copy, secretKey);
						encryptedSize = copy.length;
					}
					else {
						throw (new Exception("Encryption requested: failed to create secretKey object"));
					}
				}
				else {
					throw (new Exception("Encryption requested: failed to create encryptor object"));
				}
			}
		}

		boolean performUpdate = false;

		String query = getProperties().getRb().getString("target.component.check");

		if (query != null) {
			query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);
			query = StringHelper.replaceInPattern(query, quoted(getProperties().getPackageID()), 0);

			if (null != query) {
				query = StringHelper.replaceInPattern(query, quoted(compId), 1);
			}

			if (null != query) {
				// Any existing row for this package and id selects the update statement;
				// otherwise a new row is inserted.
				performUpdate = 0 < db.executeQuery(query).getAllRows().length;
			}

			if (performUpdate) {
				query = getProperties().getRb().getString("target.component.update");
			}
			else {
				query = getProperties().getRb().getString("target.component.create");
			}

			if (null == query && !performUpdate) {
				throw (new Exception("TargetComponent.store(): target.component.create property not found"));
			}
			if (null == query && performUpdate) {
				throw (new Exception("TargetComponent.store(): target.component.update property not found"));
			}
			query = StringHelper.replaceInPattern(query, props.getTgtSchema(), 999);

			if (null != query && !performUpdate) {
				// Parameter order must match the placeholders of target.component.create: package,
				// id, then the sizes, content, size bucket, CRC32 and encrypted size.
				db.executePreparedUpdate(query,
						new Object[] {
								getProperties().getPackageID(),
								compId,
								Integer.valueOf(1),
								Integer.valueOf(compressedSize),
								Integer.valueOf(originalSize),
								copy,
								Long.valueOf((getProperties().getTotalSize() + encryptedSize) / MAX_ITEM_SIZE),
								Long.valueOf(checkSum(copy)),
								Integer.valueOf(encryptedSize)
						});
				size = encryptedSize;
			}
			if (null != query && performUpdate) {
				// Same values as the insert, but package and id come last to match the WHERE
				// clause of target.component.update.
				db.executePreparedUpdate(query,
						new Object[] {
								Integer.valueOf(1),
								Integer.valueOf(compressedSize),
								Integer.valueOf(originalSize),
								copy,
								Long.valueOf((getProperties().getTotalSize() + encryptedSize) / MAX_ITEM_SIZE),
								Long.valueOf(checkSum(copy)),
								Integer.valueOf(encryptedSize),
								getProperties().getPackageID(),
								compId
						});
				size = encryptedSize;
			}
		}
		else {
			throw (new Exception("TargetComponent.store(): target.component.check property not found"));
		}
		return size;
	}

	/**
	 * Compute CRC32 of given byte array
	 *
	 * @param data
	 * @return CRC32 value
	 */
	public long checkSum(byte[] data) {
		CRC32 crc = new CRC32();

		// The checksum covers the stored bytes, meaning after compression and encryption.
		crc.update(data);

		return crc.getValue();
	}

	/**
	 * Compress given copy of component's data.
	 * <P>
	 * We are using ZLIB utilities
	 * </P>
	 * 
	 * @param originData
	 * @return compressed copy of <code>originData</code>.
	 * @throws Exception
	 *             on error
	 */
	private byte[] compress(byte[] originData) throws Exception {
		// The buffer starts at input length plus 100 bytes and doubles whenever deflate fills it;
		// getTotalOut gives the count actually written.
		byte[] copy = new byte[originData.length + 100];
		Deflater def = new Deflater();

		def.reset();
		def.setInput(originData, 0, originData.length);
		def.finish();
		while (!def.finished()) {
			if (def.getTotalOut() == copy.length)
				copy = Arrays.copyOf(copy, copy.length * 2);
			def.deflate(copy, def.getTotalOut(), copy.length - def.getTotalOut());
		}

		int totalSize = def.getTotalOut();

		def.end();

		ByteArrayInputStream compressed = new ByteArrayInputStream(copy, 0, totalSize);
		byte[] result = new byte[totalSize];

		compressed.read(result, 0, totalSize);
		compressed.close();

		return result;
	}

	/**
	 * Make a decision if a component of type is encrypted
	 */
	private boolean needsEncryption(String cmpId) {
		boolean result = false;

		for (int i = 0; i < TYPES_TO_ENCRYPT.length; i++) {
			// The type is characters 17 to 20 of the id, so an id shorter than 20 characters
			// throws StringIndexOutOfBoundsException.
			if (cmpId.substring(17, 20).equals(TYPES_TO_ENCRYPT[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * List of types to encrypt
	 */
	public static final String TYPES_TO_ENCRYPT[] = {
			"CTL",// Content
			"STE", // User Settings
			"RSP" // Response Template
	};

	/**
	 * Copy Parent/Child properties from given object.
	 */
	private void copyFrom(TargetComponent other) {
		getProperties().setDateDeliveryErl(other.getProperties().getDateDeliveryErl());
		getProperties().setDateDeliveryLts(other.getProperties().getDateDeliveryLts());
		// Setting the password triggers updateKey on this object's owner, which derives its key.
		getProperties().setEncrPwd(other.getProperties().getEncrPwd());

		getProperties().setFlCLEP(other.getProperties().isFlCLEP());
		getProperties().setFlCompress(other.getProperties().isFlCompress());

		getProperties().setFunctionCode(other.getProperties().getFunctionCode());
		getProperties().setPackageDesc(other.getProperties().getPackageDesc());
		getProperties().setPackageID(other.getProperties().getPackageID());
		getProperties().setParentPackageID(other.getProperties().getParentPackageID());
		// Also copies the bundle, so the copy issues the same queries.
		getProperties().setRb(other.getProperties().getRb());
		getProperties().setTgtSchema(other.getProperties().getTgtSchema());
		getProperties().setScoringCode(other.getProperties().getScoringCode());
		getProperties().setAcdDataFlag(other.getProperties().getAcdDataFromIBISFlag());
		getProperties().setMultiStageFlag(other.getProperties().getMultiStageTestDeliveryFlag());
		getProperties().setScoreModel(other.getProperties().getScoreModel());

	}

	public class TargetComponentProps {

		/**
		 * Required for CopyComponent
		 */
		private String packageID;// PKG_NO
		/**
		 * Required for CopyComponent, ScoringRule, ResponseTemplate.
		 */
		private String parentPackageID;// PNT_PKG_NO
		/**
		 * Required for CopyComponent
		 */
		private String packageDesc;// PKG_DES
		/**
		 * Required for CopyComponent
		 */
		private String dateDeliveryErl;// DEL_DTE_ERL
		/**
		 * Required for CopyComponent
		 */
		private String dateDeliveryLts;// DEL_DTE_LTS

		/**
		 * Required for CopyComponent
		 */
		private String functionCode;// PKG_FUN_COD

		/**
		 * If provided - content will be encrypted
		 */
		private String encrPwd;// REG_KEY

		/**
		 * If set - content will be compressed
		 */
		private boolean flCompress;// FL_COMPR

		/**
		 * Flag selecting the CLEP (legacy) package format
		 */
		private boolean flCLEP;

		/**
		 * Target schema name.
		 */
		private String tgtSchema;

		private ResourceBundle rb;

		/**
		 * Scoring Code. This is an internal property
		 */
		private String scoringCode;

		private String tunId;

		/**
		 * Owner of the set of properties
		 */
		private TargetComponent owner;

		/**
		 * Total size of migrated components of type ( currently - files )
		 */
		private int totalSize;

		private String acdDataFlag;
		private String multiStageFlag;
		private String scoreModel;

		public String getPackageDesc() {
			return packageDesc;
		}

		public void setPackageDesc(String packageDesc) {
			this.packageDesc = packageDesc;
		}

		public String getPackageID() {
			return packageID;
		}

		public void setPackageID(String packageID) {
			this.packageID = packageID;
		}

		public String getParentPackageID() {
			return parentPackageID;
		}

		public void setParentPackageID(String parentPackageID) {
			this.parentPackageID = parentPackageID;
		}

		public ResourceBundle getRb() {
			return rb;
		}

		public void setRb(ResourceBundle rb) {
			this.rb = rb;
		}

		public String getTgtSchema() {
			return tgtSchema;
		}

		public void setTgtSchema(String tgtSchema) {
			this.tgtSchema = tgtSchema;
		}

		public String getDateDeliveryErl() {
			return dateDeliveryErl;
		}

		public void setDateDeliveryErl(String dateDeliveryErl) {
			this.dateDeliveryErl = dateDeliveryErl;
		}

		public String getDateDeliveryLts() {
			return dateDeliveryLts;
		}

		public void setDateDeliveryLts(String dateDeliveryLts) {
			this.dateDeliveryLts = dateDeliveryLts;
		}

		public String getEncrPwd() {
			return encrPwd;
		}

		public void setEncrPwd(String encrPwd) {
			this.encrPwd = encrPwd;
			if (null != owner) {
				owner.updateKey();
			}
		}

		public boolean isFlCLEP() {
			return flCLEP;
		}

		public void setFlCLEP(boolean flCLEP) {
			this.flCLEP = flCLEP;
		}

		public boolean isFlCompress() {
			return flCompress;
		}

		public void setFlCompress(boolean flCompress) {
			this.flCompress = flCompress;
		}

		public String getFunctionCode() {
			return functionCode;
		}

		public void setFunctionCode(String functionCode) {
			this.functionCode = functionCode;
		}

		public String getScoringCode() {
			return scoringCode;
		}

		public void setTUNID(String s) {
			tunId = s;
		}

		public String getTUNID() {
			return tunId;
		}

		public void setScoringCode(String scoringCode) {
			this.scoringCode = scoringCode;
		}

		public void setOwner(TargetComponent owner) {
			this.owner = owner;
		}

		public void setTotalSize(int totalSize) {
			this.totalSize = totalSize;
		}

		protected int getTotalSize() {
			return totalSize;
		}

		public String getAcdDataFromIBISFlag() {
			return acdDataFlag;
		}

		public void setAcdDataFlag(String flag) {
			this.acdDataFlag = flag;
		}

		public String getMultiStageTestDeliveryFlag() {
			return multiStageFlag;
		}

		public void setMultiStageFlag(String flag) {
			this.multiStageFlag = flag;
		}

		public String getScoreModel() {
			return scoreModel;
		}

		public void setScoreModel(String flag) {
			this.scoreModel = flag;
		}

		/**
		 * Sets mapping of formname to list of form elements to be used for blocking of attachments during business unit migrations.
		 *
		 * @param formKeyMap
		 *            mapping of form name to its form elements
		 */
		public void setBlockingFormMap(HashMap<String, ArrayList<String>> formKeyMap) {
			this.blockingFormMap = formKeyMap;

		}

		private HashMap<String, ArrayList<String>> blockingFormMap;

		/**
		 * Gets mapping of formname to list of form elements to be used for blocking of attachments during business unit migrations.
		 *
		 * @return mapping of form name to its form elements
		 */
		public HashMap<String, ArrayList<String>> getBlockingFormMap() {
			return blockingFormMap;
		}

	}

}
