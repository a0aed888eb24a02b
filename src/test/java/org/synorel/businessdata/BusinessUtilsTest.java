/*
 * Tests three BusinessUtils helpers: decompression checked against an expected size, a query that
 * must give rows, and a list that drops duplicates.
 */
package org.synorel.businessdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;
import org.synorel.util.db.DBConnectionAuto;

class BusinessUtilsTest {

	@Test
	void uncompressDataGivesNullOnAWrongExpectedSize() throws Exception {
		byte[] original = "item content item content".getBytes(StandardCharsets.UTF_8);
		Deflater deflater = new Deflater();
		deflater.setInput(original);
		deflater.finish();
		// The 200-byte buffer easily holds the deflated 25-byte text; deflate returns the count of
		// bytes written, and copyOf trims the buffer to that count.
		byte[] buffer = new byte[200];
		byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));

		assertArrayEquals(original, BusinessUtils.uncompressData(compressed, original.length));
		// The size must match exactly: one byte more or one byte less gives null rather than a
		// padded or cut array.
		assertNull(BusinessUtils.uncompressData(compressed, original.length + 1));
		assertNull(BusinessUtils.uncompressData(compressed, original.length - 1));
	}

	@Test
	void runQueryOnNoRowsThrows() throws Exception {
		try (Connection connection = TestDatabase.connect()) {
			DBConnectionAuto db = new DBConnectionAuto(connection);
			assertEquals(Arrays.asList("a"), BusinessUtils.runQuery(db, "SELECT 'a'", "one"));
			// A query with no rows throws DataNotFoundException instead of giving an empty list.
			assertThrows(DataNotFoundException.class,
					() -> BusinessUtils.runQuery(db, "SELECT 'a' WHERE 1 = 0", "none"));
		}
	}

	@Test
	void arrayListNoDupsKeepsTheFirstOfDuplicates() {
		// Order of first occurrence is kept: b, a, b, c, a becomes b, a, c.
		BusinessUtils.ArrayListNoDups list = new BusinessUtils.ArrayListNoDups(Arrays.asList("b", "a", "b", "c", "a"));
		assertEquals(Arrays.asList("b", "a", "c"), list);
	}
}
