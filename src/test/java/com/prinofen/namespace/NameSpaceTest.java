package com.prinofen.namespace;

import java.io.BufferedReader;
import java.io.FileReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The namspace.dat shipped with the ModbusLite bridge (run-modbuslite/).
 */
public class NameSpaceTest
{
	@Test
	public void testRead() throws Exception
	{
		NameSpace ns = new NameSpace();
		BufferedReader br = new BufferedReader(new FileReader("run-modbuslite/namspace.dat"));
		try {
			ns.init(br);
		} finally {
			br.close();
		}
		assertEquals("Etg:0001/1/2/3/4", ns.getVerInfo().toString());
		assertEquals("Etg", ns.getConfigName());
		// scratch is not persistent
		assertEquals(4, ns.getSymbolCount());
		// scratch is left out of both the count and the lookup.
		assertNull(ns.get("scratch"));
		assertEquals("%MW40", ns.get("setpoint").getAddress());
		assertEquals(4, ns.get("setpoint").getDataType());

		// |MW|40|10|4 and |M|0|16|1
		assertFalse(ns.isReadOnly("%MW40", 4));
		assertFalse(ns.isReadOnly("%MW49", 4));
		// First 40 with count 10 excludes 50, so the range ends at 49.
		assertTrue(ns.isReadOnly("%MW50", 4));
		assertTrue(ns.isReadOnly("%MW10", 4));
		// The number is right but the type is wrong, and only type 4 is writable there.
		assertTrue(ns.isReadOnly("%MW40", 6));
		assertFalse(ns.isReadOnly("%M5", 1));
		// |M|0|16|1 ends at %M15.
		assertTrue(ns.isReadOnly("%M16", 1));
		// Unity: %MD is a %MW range
		assertFalse(ns.isReadOnly("%MD42", 4));
		assertTrue(ns.isReadOnly("%XY", 4));
	}

	@Test
	public void testSymbolVersions()
	{
		// Unity signature: cid/mid/lid/did/user; imports need the same cid, lid and did
		VerInfo v = new VerInfo("Etg", "0001", 1, 2, 3, 4);
		// mid and user may differ: 1 to 9 and 4 to 8 still match.
		assertTrue(v.symbolVerSame(new VerInfo("Etg", "0001", 9, 2, 3, 8)));
		assertFalse(v.symbolVerSame(new VerInfo("Etg", "0002", 1, 2, 3, 4)));
		assertFalse(v.symbolVerSame(new VerInfo("Etg", "0001", 1, 5, 3, 4)));
		assertFalse(v.symbolVerSame(new VerInfo("Etg", "0001", 1, 2, 5, 4)));
	}
}
