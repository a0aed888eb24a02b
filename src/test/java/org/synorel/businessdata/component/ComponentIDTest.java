package org.synorel.businessdata.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ComponentIDTest {

	@Test
	void parsesBuildsAndBumpsAnId() throws Exception {
		ComponentID id = new ComponentID("prgtstITEM0001000CTL002");
		assertEquals("PRGTST", id.getProgram());
		assertEquals("ITEM0001", id.getCompntName());
		assertEquals(0, id.getSeqNum());
		assertEquals("CTL", id.getCompntType());
		assertEquals(2, id.getVersion());
		assertEquals("PRGTSTITEM0001000CTL", id.getChopVersion());

		ComponentID built = new ComponentID("PRGTST", "pic.g05");
		assertEquals("PRGTSTPIC     005GXX000", built.getID());
		assertEquals("GXX", built.getCompntType());
		assertEquals(5, built.getSeqNum());
		assertEquals("PIC.G05", built.getCompFileName());

		built.incrementVersion();
		assertEquals("001", built.getVersionString());

		ComponentID clip = new ComponentID("PRGTST", "clip.v07");
		assertEquals("CLIP.V07", clip.getCompFileName());
		assertEquals("V07", clip.resolveSeqNumToFileExt());
	}

	@Test
	void rejectsUnknownTypesSizesAndNames() {
		assertThrows(ComponentIDException.class, () -> new ComponentID("PRGTSTITEM0001000XYZ001"));
		assertThrows(ComponentIDException.class, () -> new ComponentID("PRGTSTITEM0001000CTL01"));
		assertThrows(ComponentIDException.class, () -> new ComponentID("PRGTST", "PIC.XYZ"));
		assertThrows(ComponentIDException.class, () -> new ComponentID("PRG", "PIC.GIF"));
		assertThrows(ComponentIDException.class, () -> new ComponentID("PRG\u0001STITEM0001000CTL001"));
		ComponentID id = new ComponentID();
		assertFalse(id.setProgramName("PRG"));
		assertFalse(id.setPgmName("PR"));
		assertFalse(id.setTstName("T\u0001T"));
	}
}
