/*
 * Checks package structure, catalogue and production lookups against one stored package tree: PKG
 * has children TST and ECS, TST has CTL, and CTL has GIF and STE. storePackage builds that tree
 * once, along with a second package under program ABC. The tests then compare each lookup's list
 * with the expected IDs. Production tests add their own rows to the PRD tables through insert
 * before reading them back.
 */
package org.synorel.businessdata.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.synorel.businessdata.DataNotFoundException;
import org.synorel.businessdata.DatabaseTest;
import org.synorel.businessdata.Example;
import org.synorel.businessdata.TestDatabase;
import org.synorel.util.db.DBConnectionAuto;

/**
 * Package structure, catalogue and production lookups (J5, J6, J9) on a package of three levels.
 */
class StructureTest extends DatabaseTest {
	/**
	 * ID constants are compared in sorted order: the ITEM IDs sort before the TEST IDs, so CTL,
	 * GIF and STE come ahead of ECS and TST.
	 */
	static final String PKG = "PRGTSTPACKAGE1000PKG001";
	static final String TST = "PRGTSTTEST0001000TST001";
	static final String ECS = "PRGTSTTEST0001000ECS001";
	static final String CTL = "PRGTSTITEM0001000CTL001";
	static final String GIF = "PRGTSTITEM0001000GIF001";
	static final String STE = "PRGTSTITEM0001000STE001";
	IBTComponentAccessImpl access;
	SKMComponentAccessImpl production;

	@BeforeAll
	void storePackage() throws Exception {
		access = new IBTComponentAccessImpl(db, schema);
		production = new SKMComponentAccessImpl(db, schema);
		TargetComponent pkg = Example.component(db, schema, PKG, PKG);
		pkg.getProperties().setTUNID("PRGTSTTUN00001000TUS001");
		pkg.getProperties().setDateDeliveryLts("12/31/2027");
		pkg.store("package".getBytes());
		// The second package has no TUN and no parent links, so it serves the empty-catalogue and
		// release checks.
		Example.component(db, schema, "ABCTSTPACKAGE2000PKG001", "ABCTSTPACKAGE2000PKG001").store("other".getBytes());
		for (String[] child : new String[][] { { TST, PKG }, { ECS, PKG }, { CTL, TST }, { GIF, CTL }, { STE, CTL } }) {
			// Every child is created under package PKG with its own ID, so the structure lookups
			// all take PKG as their first argument.
			TargetComponent component = Example.component(db, schema, PKG, child[0]);
			component.store(child[0].getBytes());
			// Parents are linked only after each child is stored, so that setParent has a row to
			// update.
			assertTrue(component.setParent(child[1]));
		}
	}

	/**
	 * Also used for UPDATE statements; values are bound in order to the question marks.
	 */
	void insert(String sql, String... values) throws Exception {
		TestDatabase.update(connection, sql, values);
	}

	@Test
	void walksThePackageStructure() throws Exception {
		assertEquals(Arrays.asList(ECS, TST), access.getAllChildrenIDList(PKG, PKG));
		assertEquals(Arrays.asList(CTL, GIF, STE), access.getUniqueChildrenIDList(PKG, TST));
		// Unique children span every level below PKG, sorted by full ID: CTL, GIF, STE, ECS, TST.
		assertEquals(Arrays.asList(CTL, GIF, STE, ECS, TST), access.getUniqueChildrenIDList(PKG, PKG));
		assertEquals(Arrays.asList(GIF), access.getAllChildrenIDListOfType(PKG, CTL, "GIF"));
		assertEquals(Arrays.asList(STE), access.getUniqueChildrenIDListOfType(PKG, TST, "STE"));
		assertEquals(Arrays.asList(ECS, TST), access.getAllChildrenIDListTestLevel(PKG, PKG));
		assertEquals(Arrays.asList(ECS, TST), access.getUniqueChildrenIDListTestLevel(PKG, PKG));
		assertEquals(Arrays.asList(CTL), access.getAllChildrenIDListItemLevel(PKG, TST));
		assertEquals(Arrays.asList(CTL, GIF, STE), access.getUniqueChildrenIDListItemLevel(PKG, TST));
		// The parents of GIF are compared as sets because the order of the returned list is not
		// asserted.
		assertEquals(new TreeSet<String>(Arrays.asList(CTL, TST, PKG)),
				new TreeSet<String>(access.getAllParentIDList(new DBConnectionAuto(connection), schema, PKG, GIF)));
		assertEquals(Arrays.asList(CTL, GIF, STE), access.getUniqueItemIDList(PKG));
		assertEquals(Arrays.asList(CTL), access.getAllCtlsForCmpntId(new DBConnectionAuto(connection), schema, PKG, PKG));
		// This expected order is not alphabetical, so the assertion depends on the order in which
		// the lookup returns the rows.
		assertEquals(Arrays.asList(TST, CTL), access.getUniqueBlockableComponentIDList(PKG));
	}

	@Test
	void childListsWithoutChildrenThrowOrComeBackEmpty() throws Exception {
		assertThrows(DataNotFoundException.class, () -> access.getAllChildrenIDList(PKG, GIF));
		assertThrows(DataNotFoundException.class, () -> access.getAllChildrenIDListTestLevel(PKG, TST));
		assertEquals(Arrays.asList(), access.getUniqueChildrenIDList(PKG, GIF));
		// PKG is the root, so its parent list is empty rather than an exception.
		assertEquals(Arrays.asList(), access.getAllParentIDList(new DBConnectionAuto(connection), schema, PKG, PKG));
	}

	@Test
	void readsTheCatalogue() throws Exception {
		// The expected programs match the first three letters of the two stored package numbers.
		assertEquals(Arrays.asList("ABC", "PRG"), access.getAllExistingPrograms());
		assertEquals(Arrays.asList("PRGTSTTUN00001000TUS001"), access.getAllTUNs4Program("PRG"));
		// The ABC package was stored without a TUN, so its list is empty.
		assertEquals(Arrays.asList(), access.getAllTUNs4Program("ABC"));
		assertEquals(Arrays.asList(PKG), access.getAllPackages4TUN("PRGTSTTUN00001000TUS001"));
		assertEquals(Arrays.asList(PKG), access.getAllPackages4Program("PRG"));
		// The month/day/year string set in storePackage must come back as a date that formats
		// year-month-day.
		assertEquals("2027-12-31", new SimpleDateFormat("yyyy-MM-dd").format(access.getLatestDeliveryDate(PKG)));
		assertThrows(DataNotFoundException.class, () -> access.getLatestDeliveryDate("NOPACKAGE"));
	}

	@Test
	void aPackageIsReleasedOnlyToASiteOtherThanTheLab() throws Exception {
		String other = "ABCTSTPACKAGE2000PKG001";
		assertFalse(access.isPackageReleased(other));
		insert("INSERT INTO PKG_SIT (PKG_NO, SIT_ID) VALUES (?, ?)", other, IBTComponentAccessImpl.SITE_LAB);
		assertFalse(access.isPackageReleased(other));
		insert("INSERT INTO PKG_SIT (PKG_NO, SIT_ID) VALUES (?, ?)", other, "00042");
		assertTrue(access.isPackageReleased(other));
	}

	@Test
	void readsTheIpackagerFlag() throws Exception {
		DBConnectionAuto db = new DBConnectionAuto(connection);
		String other = "ABCTSTPACKAGE2000PKG001";
		assertFalse(access.isIpackagerpackage(db, schema, other));
		// Setting IPK_FLG to "X" turns the flag from false to true.
		insert("UPDATE TST_PKG SET IPK_FLG = ? WHERE PKG_NO = ?", "X", other);
		assertTrue(access.isIpackagerpackage(db, schema, other));
	}

	@Test
	void looksUpProduction() throws Exception {
		insert("INSERT INTO PRD_CMP (CMP_COD, CMP_TYP, PNT_COD, PGM_COD, CMP_DES) VALUES (?, ?, ?, ?, ?)",
				"PRGTSTPIN0001", "PIN", "PRGTSTTUN00001000TUS001", "PRGTST", "PIN calibration");
		insert("INSERT INTO PRD_CMP (CMP_COD, CMP_TYP, PNT_COD, PGM_COD, CMP_DES) VALUES (?, ?, ?, ?, ?)",
				"PRGTSTTUN00001000TUS001", "TUN", null, "PRGTST", "TUN");
		insert("INSERT INTO PRD_CMP (CMP_COD, CMP_TYP, CMP_DES) VALUES (?, ?, ?)", "PRGTST'PIN2", "PIN", "quoted");
		insert("INSERT INTO PRD_ACC (PIN_ID, ACC_NUM) VALUES (?, ?)", "PRGTSTPIN0001", "ITEM0001");
		// The two block rows share a TUN and an account, so both codes are returned.
		insert("INSERT INTO PRD_BLK (TUN_ID, ACC_NUM, BLK_COD) VALUES (?, ?, ?)", "PRGTSTTUN00001000TUS001", "ITEM0001", "XA");
		insert("INSERT INTO PRD_BLK (TUN_ID, ACC_NUM, BLK_COD) VALUES (?, ?, ?)", "PRGTSTTUN00001000TUS001", "ITEM0001", "XC");

		assertEquals("PIN calibration", production.getPINComponentDescription("PRGTSTPIN0001"));
		assertEquals("quoted", production.getPINComponentDescription("PRGTST'PIN2"));
		assertEquals(Arrays.asList("PRGTSTPIN0001"), production.getPINIDList("PRGTSTTUN00001000TUS001"));
		assertEquals(Arrays.asList("ITEM0001"), production.getAccNumList4PIN("PRGTSTPIN0001"));
		// Stored codes XA and XC come back as A and C, so the lookup drops each code's first
		// character.
		assertEquals(Arrays.asList("A", "C"), production.getBlockCodes4AccNum("PRGTSTTUN00001000TUS001", "ITEM0001"));

		assertThrows(DataNotFoundException.class, () -> production.getPINComponentDescription("NOPIN"));
		assertThrows(DataNotFoundException.class, () -> production.getPINIDList("ABCTSTTUN00001000TUS001"));
		assertThrows(DataNotFoundException.class, () -> production.getAccNumList4PIN("NOPIN"));
		assertThrows(DataNotFoundException.class, () -> production.getBlockCodes4AccNum("ABCTSTTUN00001000TUS001", "ITEM0001"));
	}
}
