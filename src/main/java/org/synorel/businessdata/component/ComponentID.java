package org.synorel.businessdata.component;

import java.util.HashSet;

/*
 * Functionality from old IBT's component ID class that comprise actual knowledge
 * about IBT's component IDs This class does not represent IBT component ID as a
 * whole
 */
public final class ComponentID {
	/**
	 * Option codes accepted by validateCompntType; any other value makes it return false.
	 */
	public static final int CMP_TEST = 1;
	public static final int CMP_ITEM = 2;
	public static final int CMP_OTHER = 3;
	public static final int CMP_ALL = 4;

	/*
	 * Valid types for items, tests, and misc components.
	 */
	private static final HashSet<String> itemParentTypes = new HashSet<String>();
	private static final HashSet<String> itemChildTypes = new HashSet<String>();
	private static final HashSet<String> testTypes = new HashSet<String>();
	private static final HashSet<String> otherTypes = new HashSet<String>();
	private static final HashSet<String> resourceTypes = new HashSet<String>();
	private static final HashSet<String> xmlTypes = new HashSet<String>();

	static {
		// valid item parent types (XXXNNNNNNNVVVyyyss)
		itemParentTypes.add("CTL"); // item control file
		itemParentTypes.add("DIR"); // item directory file (definition)
		itemParentTypes.add("GIS"); // gis files
		itemParentTypes.add("HLP"); // help files list
		itemParentTypes.add("MSG"); // message file
		itemParentTypes.add("COL"); // stimuli collection file
		itemParentTypes.add("ETC"); // cacheserver only: internal format
		itemParentTypes.add("RTC"); // cacheserver only: internal format
		itemParentTypes.add("REV"); // review files
		itemParentTypes.add("DLG"); // dialog files list

		// valid item child types (XXXNNNNNNNVVVyyyss)
		itemChildTypes.add("000"); // files with no extensions
		itemChildTypes.add("BMP");
		itemChildTypes.add("DXX"); // multiple dialog files
		itemChildTypes.add("GXX"); // multiple graphics files
		itemChildTypes.add("SXX"); // multiple stimulus files
		itemChildTypes.add("FMT"); // cacheserver only: item format file
		itemChildTypes.add("TTS");
		itemChildTypes.add("GIF");
		itemChildTypes.add("MP3");
		itemChildTypes.add("RTN"); // encrypted key
		// cacheserver only: internal dep file
		itemChildTypes.add("REF");
		itemChildTypes.add("RSP"); // cacheserver only: model response profile
		itemChildTypes.add("SST"); // stimulus statistics
		itemChildTypes.add("STE");
		itemChildTypes.add("TOP"); // encrypted stimulus model or project file
		itemChildTypes.add("JPG");
		itemChildTypes.add("WAV"); // non-encryptable for CBT forms only
		itemChildTypes.add("AXX");
		itemChildTypes.add("VXX");
		itemChildTypes.add("IXX");
		itemChildTypes.add("TIF");
		itemChildTypes.add("EPS");
		itemChildTypes.add("PDF");
		itemChildTypes.add("OGG");
		itemChildTypes.add("AUX"); // NG only: auxiliary file

		// valid resource types
		resourceTypes.add("BMP"); // items only
		resourceTypes.add("DXX"); // items only
		resourceTypes.add("GXX"); // items only
		resourceTypes.add("GIF"); // items only
		resourceTypes.add("MP3"); // items only
		resourceTypes.add("JPG"); // items only
		resourceTypes.add("WAV"); // items only
		resourceTypes.add("AXX"); // items only
		resourceTypes.add("TIF");
		resourceTypes.add("PDF");
		resourceTypes.add("OGG");
		resourceTypes.add("AUX");
		resourceTypes.add("EPS");

		// valid test types (PKGXXXNNNNNNNVVVyyyss)
		testTypes.add("BRK"); // cacheserver only: test break (galaxy)
		testTypes.add("CAT"); // cacheserver only: originally accumulator
		testTypes.add("CTB"); // cacheserver only: CTB file w/ browser info
		testTypes.add("CTE"); // cacheserver only: CTB file w/o browser info
		testTypes.add("CTN"); // cacheserver only: CTN file
		testTypes.add("ECS"); // cacheserver only
		testTypes.add("ECP"); // cacheserver only
		testTypes.add("EST");
		testTypes.add("ETP");
		testTypes.add("IBK"); // cacheserver only
		testTypes.add("IBS"); // cacheserver only w/part number
		testTypes.add("IGC");
		testTypes.add("IRT"); // encrypted Information Retrieval Tool item
		testTypes.add("ISC");
		testTypes.add("ITB"); // uncompressed IBT test binary file
		testTypes.add("ITS"); // compressed IBT test binary file
		testTypes.add("LNG"); // cacheserver only: LNG file
		testTypes.add("PKG"); // cacheserver only: package name file
		testTypes.add("PPC");
		testTypes.add("PPL"); // cacheserver only: original pkg list
		testTypes.add("PVC"); // cacheserver only: PVC file
		testTypes.add("RAT"); // cacheserver only
		testTypes.add("RCC");
		testTypes.add("RLC");
		testTypes.add("SES");
		testTypes.add("TBL");
		testTypes.add("TCS");
		testTypes.add("TSP");
		testTypes.add("TSS");
		testTypes.add("TST");
		testTypes.add("TUS");
		testTypes.add("DLL"); // QuickTest control shell
		testTypes.add("TBK"); // NG only: backup for uncompressed binaries

		// valid types that are neither tests nor items (PKGXXXNNNNNNNVVVyyyss)
		otherTypes.add("PRG"); // program file
		otherTypes.add("INI"); // initialization file
		otherTypes.add("IAL"); // IBT alias

		// valid types to appear in XML metadata
		xmlTypes.add("CTL");
		xmlTypes.add("DIR");
		xmlTypes.add("GIS");
		xmlTypes.add("HLP");
		xmlTypes.add("MSG");
		xmlTypes.add("COL");
		xmlTypes.add("REV");
		xmlTypes.add("DLG");
		xmlTypes.add("DXX");
		xmlTypes.add("FMT");
		xmlTypes.add("GXX");
		xmlTypes.add("GIF");
		xmlTypes.add("MP3");
		xmlTypes.add("RTN"); // encrypted keys
		xmlTypes.add("JPG");
		xmlTypes.add("WAV");
		xmlTypes.add("AXX");
		xmlTypes.add("TIF");
		xmlTypes.add("EPS");
		xmlTypes.add("PDF");
		xmlTypes.add("OGG");
		xmlTypes.add("AUX"); // NG only: auxiliary file
	}

	/**
	 * Routine to return properly formatted sequence number from passed integer
	 * value
	 * 
	 * @param num
	 *            Value for sequence number. Must be between 0 and 999 inclusive
	 * @return 3-digit string representation for the sequence number
	 * @throws ComponentIDException
	 *             Sequence value does not conform to requirements
	 */
	private static String formatNumber(int num) throws ComponentIDException {
		// Keeps the result at exactly 3 characters, for example 7 gives "007" and 42 gives "042".
		if ((num > 999) || (num < 0))
			throw (new ComponentIDException("Invalid version number: " + num));
		if (num <= 9)
			return ("00" + num);
		if (num <= 99)
			return ("0" + num);
		return (Integer.toString(num));
	}

	/**
	 * Routine to extract chop version from passed component ID Chop version is
	 * (program, test, component, sequence, type) concatenation
	 * 
	 * @param compntId
	 *            Passed component ID
	 * @return 20-character string containing the chop version for the
	 *         component ID
	 * @throws ComponentIDException
	 */
	public static String getChopVersion(String compntId)
			throws ComponentIDException {
		// Only a full 23-character ID is accepted; the result drops the 3-character version.
		if (compntId.length() != 23)
			throw (new ComponentIDException("Invalid component ID: " + compntId));
		return (compntId.substring(0, 20));
	}

	/**
	 * Routine to extract program identifier from passed ID
	 * 
	 * @param compntId
	 *            ID to examine
	 * @return First 6 characters that represent program identifier
	 * @throws ComponentIDException
	 *             Invalid component ID
	 */
	public static String getProgram(String compntId)
			throws ComponentIDException {
		if (compntId.length() != 23)
			throw (new ComponentIDException("Invalid component ID: " + compntId));
		return (compntId.substring(0, 6));
	}

	/**
	 * Routine to determine if component is a resource based on its
	 * 3-character type
	 * 
	 * @param extension
	 *            Actual resource extension
	 * @return true if the type belongs to the resource types
	 */
	public static boolean isResourceType(String extension) {
		return (resourceTypes.contains(extension));
	}

	/**
	 * Routine to validate passed type by any existing rule
	 * 
	 * @param compntType
	 *            Type to test. Passed in lower/upper case is not an issue
	 * @return true if the type is an item child, item parent, other or test
	 *         type
	 */
	public static boolean isValidComponentType(String compntType) {
		// Case-insensitive, but a null type throws NullPointerException.
		String type = compntType.toUpperCase();
		return ((itemChildTypes.contains(type))
				|| (itemParentTypes.contains(type))
				|| (otherTypes.contains(type)) || (testTypes.contains(type)));
	}

	/**
	 * Test set for valid Item Child Types
	 */
	public static boolean isValidItemChildType(String compntType) {
		return (itemChildTypes.contains(compntType.toUpperCase()));
	}

	/**
	 * Test set for valid Item Parent Types
	 */
	public static boolean isValidItemParentType(String compntType) {
		return (itemParentTypes.contains(compntType.toUpperCase()));
	}

	/**
	 * Test set for valid XML Component Types
	 */
	public static boolean isValidXMLCompnentType(String compntType) {
		return (xmlTypes.contains(compntType.toUpperCase()));
	}

	/**
	 * Converts the file extension to a 3char sequence number. Extensions of
	 * the form [GSDAIV] followed by two digits give "0" plus those digits,
	 * all others give "000". A null return indicates an extension that is not
	 * 3 characters long.
	 */
	public static String resolveExtToSeqNum(String extension) {
		if (extension.length() != 3)
			return (null);
		String result = extension.toUpperCase();
		switch (result.charAt(0)) {
		case 'D':
		case 'A':
		case 'G':
		case 'S':
		case 'V':
		case 'I':
			// For example "g05" gives "005"; extensions such as "GIF" or "G1X" give "000".
			if (Character.isDigit(result.charAt(1))
					&& Character.isDigit(result.charAt(2)))
				return ("0" + result.charAt(1) + result.charAt(2));
		}
		return ("000");
	}

	/**
	 * Extension-to-type id: Converts the file extension to a 3char file type.
	 * Numbered extensions (e.g. G01) become the letter followed by "XX".
	 */
	public static String resolveExtToTypeID(String extension) {
		if (extension.length() != 3)
			return null;
		String result = extension.toUpperCase();
		switch (result.charAt(0)) {
		case 'A':
		case 'D':
		case 'G':
		case 'S':
		case 'V':
		case 'I':
			if (Character.isDigit(result.charAt(1))
					&& Character.isDigit(result.charAt(2)))
				return (result.charAt(0) + "XX");
		}
		return result;
	}

	/**
	 * Reverse of resolveExtToSeqNum: builds the file extension from the
	 * sequence number and component type. A null return indicates that either
	 * value is not 3 characters long.
	 */
	public static String resolveToFileExt(String sequenceNumber,
			String compntType) {
		if (sequenceNumber.length() != 3 || compntType.length() != 3)
			return (null);

		// The numbered types of resolveExtToTypeID are rebuilt from the sequence.
		if (compntType.equalsIgnoreCase("GXX")
				|| compntType.equalsIgnoreCase("SXX")
				|| compntType.equalsIgnoreCase("DXX")
				|| compntType.equalsIgnoreCase("AXX")
				|| compntType.equalsIgnoreCase("VXX")
				|| compntType.equalsIgnoreCase("IXX")) {
			String prfx = compntType.substring(0, 1);
			String snum = sequenceNumber.substring(1);
			// Drops the leading sequence digit and keeps the last two, for example sequence "007"
			// with "GXX" gives "G07". A non-numeric sequence throws NumberFormatException.
			int n = Integer.parseInt(snum);
			snum = (n < 10) ? ("0" + (Integer.toString(n))) : (Integer
					.toString(n));
			String fileExtension = prfx + snum;
			if (fileExtension.length() != 3)
				throw new RuntimeException("CompnentID: "
						+ "Wrong size for type ID found during type");
			return fileExtension;
		} else {
			return (compntType);
		}
	}

	/**
	 * Validate the passed Component type by any existing rule. First check if
	 * type is valid other type, then check if the type is valid item type and
	 * then check if it is valid test type and returns true if any check
	 * passes.
	 */
	public static boolean validateAllType(String type) {
		if (validateOtherType(type))
			return (true);
		if (validateItmType(type))
			return (true);
		if (validateTestType(type))
			return (true);
		return (false);
	}

	/**
	 * Used by the name validation routines. Rejects unassigned, combining
	 * spacing mark, line separator, control, private use, surrogate and
	 * connector punctuation characters; dash '-' and period '.' are valid.
	 */
	private static boolean isValidNameChar(char ch) {
		switch (Character.getType(ch)) {
		case Character.UNASSIGNED:
		case Character.COMBINING_SPACING_MARK:
		case Character.LINE_SEPARATOR:
		case Character.CONTROL:
		case Character.PRIVATE_USE:
		case Character.SURROGATE:
		case Character.CONNECTOR_PUNCTUATION:
			return (false);
		default:
			return (true);
		}
	}

	/**
	 * Validate the passed type using the correct (test,item,other) type
	 * validation method.
	 */
	public static boolean validateCompntType(String type, int option) {
		switch (option) {
		case CMP_TEST:
			return (validateTestType(type));
		case CMP_ITEM:
			return (validateItmType(type));
		case CMP_OTHER:
			return (validateOtherType(type));
		case CMP_ALL:
			return (validateAllType(type));
		default:
			return (false);
		}
	}

	/**
	 * Validate the passed item type consists of either valid item child or
	 * item parent type.
	 */
	public static boolean validateItmType(String type) {

		return (itemChildTypes.contains(type.toUpperCase())
				|| (itemParentTypes.contains(type.toUpperCase())));
	}

	/**
	 * Validate the passed other type consists of either valid program type, ini
	 * type, or ial type by any existing rule.
	 */
	public static boolean validateOtherType(String type) {
		return (otherTypes.contains(type.toUpperCase()));
	}

	public static boolean validateProgramName(String value) {
		if (value.length() != 6)
			return (false);
		for (int i = 0; i < value.length(); i++) {
			if (!isValidNameChar(value.charAt(i)))
				return (false);
		}
		return (true);
	}

	/**
	 * Validates the 3-character program name acronym. The characters '-'
	 * (DASH_PUNCTUATION) and '.' (OTHER_PUNCTUATION) are considered valid.
	 */
	public static boolean validatePgmName(String name) {
		if (name.length() != 3)
			return (false);
		for (int i = 0; i < name.length(); i++) {
			if (!isValidNameChar(name.charAt(i)))
				return (false);
		}
		return (true);
	}

	/**
	 * Validates the 6-character program name. The characters '-'
	 * (DASH_PUNCTUATION) and '.' (OTHER_PUNCTUATION) are considered valid.
	 */
	public static boolean validateProgram(String name) {
		if (name.length() != 6)
			return (false);
		for (int i = 0; i < name.length(); i++) {
			if (!isValidNameChar(name.charAt(i)))
				return (false);
		}
		return (true);
	}

	/**
	 * Validate the sequence by confirming it consists of exactly three
	 * characters, that it begins with zero and it contains digits only.
	 */
	public static boolean validateSeqNum(String sequence) {
		if (sequence.length() != 3)
			return (false);
		// Together with the loop below, this requires the first character to be '0' and the next
		// two to be digits, so sequences range from "000" to "099".
		if ((sequence.charAt(0) != '0') || !Character.isDigit(sequence.charAt(1)))
			return (false);
		for (int i = 1; i < sequence.length(); i++) {
			if (!Character.isDigit(sequence.charAt(i)))
				return (false);
		}
		return (true);
	}

	/**
	 * Validate the passed test type consists of the valid test type by any
	 * existing rule.
	 */
	public static boolean validateTestType(String type) {
		return (testTypes.contains(type.toUpperCase()));
	}

	/**
	 * Validates the 3-character test name. The characters '-'
	 * (DASH_PUNCTUATION) and '.' (OTHER_PUNCTUATION) are considered valid.
	 */
	public static boolean validateTstName(String name) {
		if (name.length() != 3)
			return (false);
		for (int i = 0; i < name.length(); i++) {
			if (!isValidNameChar(name.charAt(i)))
				return (false);
		}
		return (true);
	}

	/**
	 * Validate the passed version consists of exactly three characters and that
	 * it contains digits only.
	 */
	public static boolean validateVersion(String version) {
		if (version.length() != 3)
			return (false);
		for (int i = 0; i < version.length(); i++) {
			if (!Character.isDigit(version.charAt(i)))
				return (false);
		}
		return (true);
	}

	private String componentId;

	/**
	 * Constructor.
	 */
	public ComponentID() {
		reset();
	}

	/**
	 * Constructor, copies the ID from the passed ComponentID to this
	 * ComponentID.
	 */
	public ComponentID(ComponentID cid) throws ComponentIDException {
		// Copies the ID string, skipping parseId, so no validation is done.
		componentId = cid.getID();
	}

	/**
	 * Constructor. ComponentIDException is thrown if the passed ID is invalid.
	 */
	public ComponentID(final String compntId) throws ComponentIDException {
		parseId(compntId);
	}

	/**
	 * Constructor. Converts the passed program name and file name (name.ext)
	 * into a new ComponentID. ComponentIDException is thrown if a ID cannot be
	 * created from the fileName and programName.
	 */
	public ComponentID(String programName, String fileName)
			throws ComponentIDException {

		if (!validateProgram(programName))
			throw (new ComponentIDException("Invalid Program Name: "
					+ programName));

		// Starts from the blank template so that replaceField always has 23 characters to
		// overwrite.
		reset();
		// set the file program name identifier
		if (!setProgramName(programName.toUpperCase())) {
			reset();
			throw new ComponentIDException("Invalid Program Name: "
					+ programName);
		}

		if (!setCompFileName(fileName.toUpperCase())) {
			reset();
			throw (new ComponentIDException("Invalid File Name: " + fileName));
		}
	}

	/**
	 * Returns the first 20 characters of this ID, i.e. the ID without its
	 * version.
	 */
	public String getChopVersion() throws ComponentIDException {
		return (getChopVersion(componentId));
	}

	/**
	 * Returns a String of the file Name and extension for the Component
	 * described by this ComponentID.
	 */
	public String getCompFileName() {
		// For example name "AB      " with type GXX and sequence "007" gives "AB.G07" once the
		// padding spaces are removed.
		StringBuffer buf = new StringBuffer(getCompntName());
		buf.append('.');
		String type = getCompntType();
		if (type.equals("GXX") || type.equals("SXX") || type.equals("DXX")
				|| type.equals("AXX") || type.equals("VXX") || type.equals("IXX")) {
			buf.append(type.charAt(0));
			buf.append(getSeqString().substring(1));
		} else
			buf.append(type);
		return (removeChar(buf.toString(), ' '));
	}

	/**
	 * Returns 8-character alpha-numeric string that specifies a Compnt.
	 */
	public String getCompntName() {
		return (componentId.substring(6, 14));
	}

	/**
	 * Returns, as a three character String, the file type for this Component.
	 */
	public String getCompntType() {
		return (componentId.substring(17, 20));
	}

	/**
	 * Returns the String defining this ID.
	 */
	public String getID() {
		return (componentId);
	}

	/**
	 * Returns the three character program name acronym.
	 */
	public String getPgmName() {
		return (componentId.substring(0, 3));
	}

	/**
	 * Extracts and returns the program identifier from this ID.
	 */
	public String getProgram() throws ComponentIDException {
		return (getProgram(componentId));
	}

	/**
	 * Returns a three integer character value that indicates a sequence number.
	 */
	public int getSeqNum() {
		return (Integer.parseInt(componentId.substring(14, 17)));
	}

	/**
	 * Returns a three integer character sequence String that indicates a
	 * sequence number.
	 */
	public String getSeqString() {
		return (componentId.substring(14, 17));
	}

	/**
	 * Returns a three character ALPHANUMERIC String that represents a group of
	 * test components that share a Compnt.
	 */
	public String getTstName() {
		return (componentId.substring(3, 6));
	}

	/**
	 * Returns a three integer character value that indicates a version number.
	 */
	public int getVersion() {
		return (Integer.parseInt(getVersionString()));
	}

	/**
	 * Returns a three integer character version String.
	 */
	public String getVersionString() {
		return (componentId.substring(20, 23));
	}

	/**
	 * Increments the version number of the ID.
	 */
	public boolean incrementVersion() throws ComponentIDException {
		return (replaceField(20, 3, formatNumber(getVersion() + 1)));
	}

	/**
	 * Returns true, if this ID has not been assigned any values.
	 */
	public boolean isEmpty() {
		// This is the blank template set by reset(): 14 spaces, sequence "000", 3 spaces for the
		// type, version "000".
		return componentId.equals("              000   000");
	}

	/**
	 * Convenience method. Returns true, if the fileType for this ID corresponds
	 * to a Resource type.
	 */
	public boolean isResourceComponent() {
		return (isResourceType(getCompntType()));
	}

	public boolean isValidItemChild() {
		return (itemChildTypes.contains(getCompntType()));
	}

	public boolean isValidItemParent() {
		return (itemParentTypes.contains(getCompntType()));
	}

	/**
	 * Removes all occurrences of the passed char from the String.
	 */
	private String removeChar(String target, char ch) {
		StringBuffer dest = new StringBuffer(target.length());
		for (int i = 0; i < target.length(); i++) {
			char current = target.charAt(i);
			if (current != ch) {
				dest.append(current);
			}
		}
		return dest.toString();
	}

	/**
	 * Resolve the ID string sequence number to a CacheServer file extension.
	 */
	public String resolveSeqNumToFileExt() {
		return (resolveToFileExt(getSeqString(), getCompntType()));
	}

	/**
	 * Uses passed file name (name.ext) to set this ID's compntType,
	 * compntName, seqString and resets the version to 000. Returns true if
	 * successful.
	 */
	public boolean setCompFileName(String fileName)
			throws ComponentIDException {
		// At most 12 characters, which allows an 8-character name, a dot and a 3-character
		// extension.
		if (fileName.length() <= 0 || fileName.length() > 12)
			return (false);

		int i = fileName.indexOf('.');
		if (i == -1)
			return (false);
		// Pads with spaces and then cuts to 8, so the name field is always fully overwritten. A
		// name longer than 8 is silently truncated.
		String name = fileName.substring(0, i) + "        ";
		name = name.substring(0, 8);
		String ext = fileName.substring(i + 1);
		// The extension is set before the name, so a failed name step can leave the type and
		// sequence already changed.
		if (!setFileExt(ext))
			return (false);

		if (!setCompntName(name))
			return (false);

		return setVersion("000");
	}

	/**
	 * Writes the passed 1-8 character String into the Compnt name field.
	 * Returns true, if the passed compntName was not longer than 8 characters.
	 * Note that it may be simpler to call the setCompFileName() method, which
	 * does a set of other important things.
	 */
	public boolean setCompntName(String name) {
		if (name.length() > 8)
			return (false);
		return (replaceField(6, name.length(), name));
	}

	/**
	 * Set the file type for this Component. The type becomes part of the
	 * '.' extension. Throws ComponentIDException if the type is invalid. Note
	 * that usually it's simpler to call the setCompFileName() method, which
	 * does a set of other important things.
	 */
	public boolean setCompntType(String compntType)
			throws ComponentIDException {
		// Numbered extensions are folded to their "XX" type before validation, so for example
		// "G05" is checked as "GXX".
		String id = resolveExtToTypeID(compntType);
		if (!validateCompntType(id, CMP_ALL))
			throw (new ComponentIDException(
					"ComponentID: Wrong Component type = " + id));
		return (replaceField(17, 3, id));
	}

	/**
	 * Call this method during construction to parse the passed Component ID
	 * into this ComponentID's fields. ComponentIDException is thrown if the
	 * passed String is not of the correct format.
	 */
	void parseId(final String id) throws ComponentIDException {
		if (id == null)
			throw new ComponentIDException("Invalid component ID (null)");

		if (id.length() != 23)
			throw new ComponentIDException("Invalid ID size: " + id.length()
					+ "Expecting: " + 23);

		// Upper-casing happens before validation, so later set lookups compare against the
		// upper-case tables.
		componentId = id.toUpperCase();

		if (!isValid()) {
			// The message is captured before reset() overwrites componentId.
			String savedId = "Invalid component ID: " + componentId;
			reset();
			throw new ComponentIDException(savedId);
		}
	}

	/**
	 * Reset the ComponentId to an empty ID.
	 */
	private void reset() {
		componentId = "              000   000";
	}

	/**
	 * Sets the compntType and the seqNum for this ID from the passed
	 * extension.
	 */
	public boolean setFileExt(String ext) throws ComponentIDException {
		if (ext.length() != 3)
			return (false);
		if (!setCompntType(resolveExtToTypeID(ext)))
			return (false);

		return setSeqNum(resolveExtToSeqNum(ext));
	}

	/**
	 * Replaces the 3 character program identifier with the passed program name
	 * Returns true, if the passed String was valid.
	 */
	public boolean setPgmName(String value) {

		if (!validatePgmName(value))
			return (false);
		return (replaceField(0, 3, value));
	}

	/**
	 * Replaces the 6 character program identifier with the passed program
	 * Returns true, if the passed String was valid.
	 */
	public boolean setProgramName(String value) {
		if (!validateProgramName(value))
			return (false);
		return (replaceField(0, 6, value));
	}

	/**
	 * Set the sequence number with the passed int to a three integer character
	 * String. Throws ComponentIDException if the value is outside 0-999. Note
	 * that normally the caller should use one of the more higher level
	 * setCompntXXX methods to set the values for this ID.
	 */
	public boolean setSeqNum(int value) throws ComponentIDException {
		return (setSeqNum(formatNumber(value)));
	}

	/**
	 * Set the sequence number with the passed 3 digit Strings. Returns true, if
	 * the passed value is a valid sequence number.
	 */
	public boolean setSeqNum(String value) {
		if (!validateSeqNum(value))
			return (false);
		return (replaceField(14, 3, value));
	}

	/**
	 * Replaces the 3 character Test name identifier with the passed name
	 * Returns true, if the passed String was valid.
	 */
	public boolean setTstName(String value) {

		if (!validateTstName(value))
			return (false);
		return (replaceField(3, 3, value));
	}

	/**
	 * Sets the version number from the passed int formatted as a three
	 * integer character String. Throws ComponentIDException if the value is
	 * outside 0-999.
	 */
	public boolean setVersion(int value) throws ComponentIDException {
		return (setVersion(formatNumber(value)));
	}

	/**
	 * Sets the version number from the passed String. Throws
	 * ComponentIDException unless the passed value is exactly 3 digits long.
	 */
	public boolean setVersion(String version) throws ComponentIDException {
		if (!validateVersion(version))
			throw (new ComponentIDException("Invalid version: " + version));

		return (replaceField(20, 3, version));
	}

	/**
	 * Replaces a set of 'length' characters in the field information starting
	 * from the passed offset with the passed String. For example, calling
	 * replaceField(14, 3, "ABC") will modify the String at location 14-16 of
	 * the componentID with the characters "ABC". Returns false, if the passed
	 * string is longer than length.
	 */
	private boolean replaceField(int offset, int length, String value) {
		if (value.length() > length)
			return (false);
		String newString = value.toUpperCase();
		char[] destination = componentId.toCharArray();
		// This writes length characters, so a value shorter than length throws
		// StringIndexOutOfBoundsException. Callers pass exact-length values, or an 8-character
		// name for the name field.
		for (int j = 0; j < length; j++)
			destination[j + offset] = newString.charAt(j);

		componentId = new String(destination);
		return (true);
	}

	/**
	 * Tests that this Component ID was initialized with the correct literal
	 * (character) values respective to each category. Returns true if
	 * successful.
	 */
	private boolean isValid() throws ComponentIDException {
		// Only the type, sequence, version and program name are checked; the component name field
		// is not validated.
		return (validateAllType(getCompntType())
				&& validateSeqNum(getSeqString())
				&& validateVersion(getVersionString()) && validateProgram(getProgram()));
	}
}
