/*
 * Stores components into the class's own schema and checks the rows written, the content read
 * back, the parent links and package removal. Each test uses its own package IDs, so tests sharing
 * the schema don't see each other's rows. Components come from Example.component, so they are
 * compressed and encrypted unless a test turns that off.
 */
package org.synorel.businessdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.synorel.businessdata.component.IBTComponentAccessImpl;
import org.synorel.businessdata.component.TargetComponent;
import org.synorel.businessdata.pakage.IBTPackageAccessImpl;
import org.slf4j.Logger;
import org.synorel.util.db.DBConnectionAuto;
import org.synorel.util.db.DBConnectionTrans;

/**
 * Storing, linking, reading back and removing components (J2, J3, J4, J10).
 */
class StoreTest extends DatabaseTest {

	TargetComponent component(String pkg, String id) {
		return Example.component(db, schema, pkg, id);
	}

	List<String> column(String sql, String pkg) throws Exception {
		return TestDatabase.column(connection, sql, pkg);
	}

	/**
	 * Storing the package twice must still give exactly one TST_PKG row, one TST_KEY row and one
	 * TST_FRM row per element, three here. PGM_NAM is PRG and TST_NAM is TST, the two halves of
	 * the PRGTST prefix.
	 */
	@Test
	void storingAPackageWritesItsRowKeyAndOneFormRowPerElement() throws Exception {
		String pkg = "PRGTSTPACKAGE1000PKG001";
		HashMap<String, ArrayList<String>> forms = new HashMap<String, ArrayList<String>>();
		forms.put("FORM1", new ArrayList<String>(Arrays.asList("E1", "E2")));
		forms.put("FORM2", new ArrayList<String>(Arrays.asList("E3")));
		TargetComponent component = component(pkg, pkg);
		component.getProperties().setBlockingFormMap(forms);
		component.getProperties().setTUNID("TUN1");
		component.store("package".getBytes());
		component.store("package".getBytes());

		assertTrue(component.isPresent());
		assertEquals(Arrays.asList("PRG"), column("SELECT PGM_NAM FROM TST_PKG WHERE PKG_NO = ? AND TUN_ID = 'TUN1'", pkg));
		assertEquals(Arrays.asList("secret"), column("SELECT convert_from(REG_KEY, 'UTF8') FROM TST_KEY WHERE PKG_NO = ?", pkg));
		assertEquals(Arrays.asList("FORM1 E1", "FORM1 E2", "FORM2 E3"), column(
				"SELECT FRM_NAM || ' ' || FRM_ELM FROM TST_FRM WHERE PKG_NO = ? AND TST_NAM = 'TST' ORDER BY 1", pkg));
	}

	@Test
	void storedContentComesBackAsItWas() throws Exception {
		String pkg = "PRGTSTPACKAGE2000PKG001";
		String ctl = "PRGTSTITEM0002000CTL001";
		component(pkg, pkg).store("package".getBytes());
		IBTComponentAccessImpl access = new IBTComponentAccessImpl(db, schema);
		byte[] content = "item control content, item control content".getBytes();

		TargetComponent first = component(pkg, ctl);
		// A second object for the same ID gets another password but is never stored, so what first
		// stores must be unaffected.
		component(pkg, ctl).getProperties().setEncrPwd("another");
		first.store(content);
		// Sizes above 0 after compression and after encryption, and no trace of the text 'item' in
		// CMP_DTA, show that the data isn't stored as plain text.
		assertEquals(Arrays.asList(ctl), column("SELECT CMP_ID FROM TST_CMP WHERE PKG_NO = ? AND CMP_SIZ_CMP > 0 "
				+ "AND CMP_SIZ_ENC > 0 AND position(convert_to('item', 'UTF8') in CMP_DTA) = 0", pkg));
		assertArrayEquals(content, access.getComponentValue(pkg, ctl));
		// 1 << 20 = 1,048,576 bytes from a generator seeded with 1, so each run uses the same
		// data, which barely compresses.
		byte[] random = new byte[1 << 20];
		new Random(1).nextBytes(random);
		component(pkg, ctl).store(random);
		assertArrayEquals(random, access.getComponentValue(pkg, ctl));

		component(pkg, ctl).store("second".getBytes());
		// Storing again under the same ID replaces the row instead of adding one.
		assertEquals(1, column("SELECT CMP_ID FROM TST_CMP WHERE PKG_NO = ? AND CMP_ID LIKE '%CTL%'", pkg).size());
		assertArrayEquals("second".getBytes(), access.getComponentValue(pkg, ctl));

		TargetComponent plain = component(pkg, "PRGTSTITEM0002000CTL003");
		plain.getProperties().setFlCompress(false);
		plain.store("version 3".getBytes());
		// Version 000 is asked for, and the content of CTL003 comes back, here stored without
		// compression.
		assertArrayEquals("version 3".getBytes(), access.getComponentValue(pkg, "PRGTSTITEM0002000CTL000"));
	}

	@Test
	void setParentLinksOnlyWhenBothComponentsExist() throws Exception {
		String pkg = "PRGTSTPACKAGE3000PKG001";
		String ctl = "PRGTSTITEM0003000CTL001";
		component(pkg, pkg).store("package".getBytes());
		component(pkg, ctl).store("item".getBytes());
		TargetComponent ste = component(pkg, "PRGTSTITEM0003000STE001");

		// Fails while the STE itself is unstored, and again with a parent that was never stored.
		assertFalse(ste.setParent(ctl));
		ste.store("settings".getBytes());
		assertFalse(ste.setParent("PRGTSTMISSING0000CTL001"));
		assertTrue(ste.setParent(ctl));
		// Linking twice succeeds both times but leaves a single TST_REL row.
		assertTrue(ste.setParent(ctl));
		assertEquals(Arrays.asList(ctl), column("SELECT PNT_CMP_ID FROM TST_REL WHERE PKG_NO = ?", pkg));

		// setParentBulk on the CTL adds one more TST_REL row for the package.
		component(pkg, ctl).setParentBulk(pkg);
		assertEquals(2, column("SELECT PNT_CMP_ID FROM TST_REL WHERE PKG_NO = ?", pkg).size());
	}

	@Test
	void findsAComponentByNameAndType() throws Exception {
		String pkg = "PRGTSTPACKAGE4000PKG001";
		// ABC is padded with spaces to fill the eight-character name field between the prefix and
		// the sequence number.
		component(pkg, "PRGTSTABC     000CTL001").store("item".getBytes());
		component(pkg, "PRGTSTABC     000STE001").store("settings".getBytes());
		// A second connection using the schema and a DBConnectionTrans show that lookup and
		// storing also work outside DBConnectionAuto.
		try (Connection other = TestDatabase.connect()) {
			TestDatabase.useSchema(other, schema);
			DBConnectionTrans trans = new DBConnectionTrans(other);
			// This constructor finds the component by type STE and name ABC and gives its full ID;
			// schema and package must still be set before store.
			TargetComponent found = new TargetComponent(trans, "STE", "ABC");
			assertEquals("PRGTSTABC     000STE001", found.getCompID());
			found.getProperties().setTgtSchema(schema);
			found.getProperties().setPackageID(pkg);
			found.store("changed".getBytes());
			assertArrayEquals("changed".getBytes(), new IBTComponentAccessImpl(trans, schema).getComponentValue(pkg, found.getCompID()));
		}
	}

	@Test
	void removePackageLeavesNoRowOfItAndKeepsOthers() throws Exception {
		String pkg = "PRGTSTPACKAGE5000PKG001";
		String other = "PRGTSTPACKAGE6000PKG001";
		for (String p : Arrays.asList(pkg, other)) {
			TargetComponent component = component(p, p);
			component.getProperties().setBlockingFormMap(new HashMap<String, ArrayList<String>>(
					Collections.singletonMap("FORM", new ArrayList<String>(Arrays.asList("E")))));
			component.store("package".getBytes());
			TargetComponent ctl = component(p, "PRGTSTITEM0005000CTL001");
			ctl.store("item".getBytes());
			ctl.setParent(p);
			new IBTComponentAccessImpl(db, schema).blockScore(p, p, null, new Date(), new Date(), 1.0);
		}
		// Counted before removing pkg, so the assertions below show the removal left the other
		// package's 7 rows alone.
		int otherRows = TestDatabase.rowsOfPackage(connection, other);

		new IBTPackageAccessImpl(db, schema).removePackage(pkg);
		assertEquals(0, TestDatabase.rowsOfPackage(connection, pkg));
		assertEquals(otherRows, TestDatabase.rowsOfPackage(connection, other));
		assertEquals(7, otherRows);

		// With ibt.server.properties set when the class loads, the statements come from them
		Properties statements = new Properties();
		statements.load(IBTPackageAccessImpl.class.getResourceAsStream("access.properties"));
		System.getProperties().put("ibt.server.properties", statements);
		// A new class loader over the code locations of the library and the logger, with the
		// platform loader as parent, defines IBTPackageAccessImpl again, so its class loading sees
		// the property just set.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { location(IBTPackageAccessImpl.class), location(Logger.class) },
				ClassLoader.getPlatformClassLoader())) {
			Class<?> auto = loader.loadClass(DBConnectionAuto.class.getName());
			Class<?> access = loader.loadClass(IBTPackageAccessImpl.class.getName());
			// Those classes differ from the test's own ones of the same names, so they are built
			// and called only by reflection.
			Object remover = access.getConstructor(auto, String.class)
					.newInstance(auto.getConstructor(Connection.class).newInstance(connection), schema);
			access.getMethod("removePackage", String.class).invoke(remover, other);
		} finally {
			// Removed in finally so the property doesn't outlast this test.
			System.getProperties().remove("ibt.server.properties");
		}
		assertEquals(0, TestDatabase.rowsOfPackage(connection, other));
	}

	/**
	 * The jar or directory the class was loaded from.
	 */
	static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}
}
