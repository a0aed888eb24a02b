/*
 * Checks writing, reading and removing blocking records and the lookups by accession number. All
 * tests run on one tree per package, built once: package, TST, CTL, GIF. Block dates are set
 * relative to the class load time, so a range is either over or covers now. Each test uses its own
 * package IDs where it writes blocks, except for the first test, which works on PKG and OTHER.
 */
package org.synorel.businessdata.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.synorel.businessdata.DataNotFoundException;
import org.synorel.businessdata.DatabaseTest;
import org.synorel.businessdata.Example;
import org.synorel.businessdata.TestDatabase;

/**
 * Blocking and accession numbers (J7, J8).
 */
class BlockingTest extends DatabaseTest {
	static final String PKG = "PRGTSTPACKAGE1000PKG001";
	static final String OTHER = "PRGTSTPACKAGE2000PKG001";
	static final String TST = "PRGTSTTEST0001000TST001";
	static final String CTL = "PRGTSTITEM0001000CTL001";
	static final String GIF = "PRGTSTITEM0001000GIF001";
	/**
	 * Milliseconds per day.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * LAST_WEEK to YESTERDAY is a range already over; YESTERDAY to TOMORROW covers the time the
	 * tests run.
	 */
	static final Date LAST_WEEK = new Date(System.currentTimeMillis() - 7 * DAY);
	static final Date YESTERDAY = new Date(System.currentTimeMillis() - DAY);
	static final Date TOMORROW = new Date(System.currentTimeMillis() + DAY);
	IBTComponentAccessImpl access;

	@BeforeAll
	void storePackages() throws Exception {
		access = new IBTComponentAccessImpl(db, schema);
		for (String pkg : Arrays.asList(PKG, OTHER)) {
			Example.component(db, schema, pkg, pkg).store("package".getBytes());
			// Each child is stored before being linked to the one above it, since setParent needs
			// both components stored.
			for (String[] child : new String[][] { { TST, pkg }, { CTL, TST }, { GIF, CTL } }) {
				TargetComponent component = Example.component(db, schema, pkg, child[0]);
				component.store(child[0].getBytes());
				component.setParent(child[1]);
			}
		}
	}

	List<String> blocks(String pkg) throws Exception {
		// One line per record in the form 'component pin code percent', with '-' for no PIN,
		// sorted by code and then by component.
		return TestDatabase.column(connection, "SELECT CMP_ID || ' ' || COALESCE(PIN_ID, '-') || ' ' || BLK_COD || ' ' "
				+ "|| BLK_PCT FROM BLOCKING WHERE PKG_NO = ? ORDER BY BLK_COD, CMP_ID", pkg);
	}

	@Test
	void blocksComponentsAndChecksTheirBlocks() throws Exception {
		access.blockComponent(PKG, TST, LAST_WEEK, YESTERDAY, "0", 5.0);
		access.blockScore(PKG, CTL, null, LAST_WEEK, YESTERDAY, 10.0);
		access.blockRightIfSeen(PKG, CTL, null, LAST_WEEK, YESTERDAY, 20.0);
		access.blockRightIfAnswered(PKG, GIF, "PIN1", LAST_WEEK, YESTERDAY, 30.0);
		access.blockTheta(PKG, CTL, "PIN1", LAST_WEEK, YESTERDAY, 40.0);
		// Codes 0 to 4 follow the calls in order. A null PIN stays null for the score block but
		// becomes '*' for the right-if-seen block, and the percent reads back as 5, not 5.0.
		assertEquals(Arrays.asList(TST + " - 0 5", CTL + " - 1 10", CTL + " * 2 20", GIF + " PIN1 3 30",
				CTL + " PIN1 4 40"), blocks(PKG));
		assertEquals(Arrays.asList(CTL, GIF, TST), access.getBlockedComponents4Package(PKG));

		List<List<Date>> dates = access.getBlockDates4Component(PKG, GIF);
		// Compared in whole seconds so precision lost in storage doesn't fail the test; list 0
		// holds start dates and list 1 holds end dates.
		assertEquals(LAST_WEEK.getTime() / 1000, dates.get(0).get(0).getTime() / 1000);
		assertEquals(YESTERDAY.getTime() / 1000, dates.get(1).get(0).getTime() / 1000);
		assertThrows(DataNotFoundException.class, () -> access.getBlockDates4Component(OTHER, GIF));
		assertEquals("3", access.getBlockValue4Component(PKG, GIF, dates.get(0).get(0), dates.get(1).get(0)));
		assertEquals("30.0", access.getBlockPercent4Component(PKG, GIF, LAST_WEEK, YESTERDAY));
		// A range other than the stored one gives null, not an exception.
		assertNull(access.getBlockValue4Component(PKG, GIF, LAST_WEEK, TOMORROW));

		// GIF's own block ended yesterday; a current block on TST, two levels above GIF, then
		// blocks it, with reason code 2.
		assertFalse(access.isBlocked(PKG, GIF));
		access.blockRightIfSeen(PKG, TST, null, YESTERDAY, TOMORROW, 100.0);
		assertTrue(access.isBlocked(PKG, GIF));
		assertEquals("2", access.isBlockedForReason(db, schema, PKG, GIF));
		assertFalse(access.isBlocked(OTHER, GIF));
		String undated = "PRGTSTPACKAGE9000PKG001";
		// A record with no dates doesn't count as a block.
		TestDatabase.update(connection, "INSERT INTO BLOCKING (PKG_NO, CMP_ID, BLK_COD) VALUES (?, ?, ?)", undated, GIF, "1");
		assertFalse(access.isBlocked(undated, GIF));

		access.blockScore(OTHER, CTL, null, YESTERDAY, TOMORROW, 10.0);
		// Removing PKG's blocks leaves OTHER's in place, and the lookup on PKG then throws rather
		// than giving an empty list.
		access.removeBlockedComponents4Package(PKG);
		assertEquals(Arrays.asList(), blocks(PKG));
		assertEquals(Arrays.asList(CTL), access.getBlockedComponents4Package(OTHER));
		assertThrows(DataNotFoundException.class, () -> access.getBlockedComponents4Package(PKG));
	}

	@Test
	void findsPinsAndPinnedItems() throws Exception {
		String pkg = "PRGTSTPACKAGE3000PKG001";
		access.blockTheta(pkg, CTL, "PIN2", YESTERDAY, TOMORROW, 40.0);
		access.blockTheta(pkg, GIF, "PIN2", YESTERDAY, TOMORROW, 40.0);
		access.blockRightIfSeen(pkg, TST, null, YESTERDAY, TOMORROW, 40.0);
		access.blockScore(pkg, TST, null, YESTERDAY, TOMORROW, 40.0);
		// The distinct PINs in sorted order: '*' comes from the right-if-seen block with a null
		// PIN, and the score block adds no PIN.
		assertEquals(Arrays.asList("*", "PIN2"), access.getPins4Package(db, schema, pkg));
		// Only CTL comes back, though GIF carries PIN2 as well.
		assertEquals(Arrays.asList(CTL), access.getPinnedItems(pkg, "PIN2"));
		assertThrows(DataNotFoundException.class, () -> access.getPins4Package(db, schema, OTHER));
		assertThrows(DataNotFoundException.class, () -> access.getPinnedItems(pkg, "PIN3"));
	}

	@Test
	void looksUpAccessionNumbers() throws Exception {
		String pkg = "PRGTSTPACKAGE4000PKG001";
		Example.component(db, schema, pkg, pkg).store("package".getBytes());
		Example.component(db, schema, pkg, CTL).store("item".getBytes());
		access.blockTheta(pkg, CTL, "PIN4", YESTERDAY, TOMORROW, 40.0);

		// ITEM0001, the name field of CTL's ID, gives back the full ID, and ITEM0002 has no
		// component.
		assertEquals(CTL, access.locateItemInPackageByAccNum(pkg, "ITEM0001"));
		// Both lookups give code 4 of the theta block; another package or another PIN throws
		// instead.
		assertEquals("4", access.getBlockValue4AccNum(db, schema, pkg, CTL));
		assertEquals("4", access.getBlockValue4PinAccNum(db, schema, pkg, "PIN4", CTL));
		assertThrows(DataNotFoundException.class, () -> access.locateItemInPackageByAccNum(pkg, "ITEM0002"));
		assertThrows(DataNotFoundException.class, () -> access.getBlockValue4AccNum(db, schema, OTHER, CTL));
		assertThrows(DataNotFoundException.class, () -> access.getBlockValue4PinAccNum(db, schema, pkg, "PIN5", CTL));
	}

	@Test
	void readsItemTablesAndTheNewestVersionOfTheirItems() throws Exception {
		String pkg = "PRGTSTPACKAGE5000PKG001";
		String table = "PRGTSTITEMS   000TBL001";
		Example.component(db, schema, pkg, pkg).store("package".getBytes());
		for (String id : Arrays.asList("PRGTSTITEM0001000CTL001", "PRGTSTITEM0001000CTL002", "PRGTSTITEM0002000CTL001"))
			Example.component(db, schema, pkg, id).store("item".getBytes());
		Example.component(db, schema, pkg, table).store(
				"<ItemTable><Item AccNum='ITEM0001'/><Item AccNum='ITEM0002'/><Item AccNum='ITEM0003'/></ItemTable>".getBytes());
		assertEquals(Arrays.asList("ITEM0001", "ITEM0002", "ITEM0003"), access.getAllAccNumFromTable(pkg, table));
		// The highest version per accession number present: CTL002 rather than CTL001 for
		// ITEM0001, and nothing for ITEM0003, which has no stored component.
		assertEquals(Arrays.asList("PRGTSTITEM0001000CTL002", "PRGTSTITEM0002000CTL001"),
				access.getAllAccNumHighestVrsn(pkg, table));

		Example.component(db, schema, pkg, table).store(
				"<ItemTable><Item><AccNum>ITEM0002</AccNum></Item></ItemTable>".getBytes());
		// Setting IPK_FLG to X makes the table be read in the nested AccNum layout.
		TestDatabase.update(connection, "UPDATE TST_PKG SET IPK_FLG = ? WHERE PKG_NO = ?", "X", pkg);
		assertEquals(Arrays.asList("ITEM0002"), access.getAllAccNumFromTable(pkg, table));
	}
}
