package com.zentevo.template;

import com.zentevo.framework.IHandler;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.framework.server.ServerRun;
import com.zentevo.operatingmode.State;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zentevo.framework.server.ServerRun.control;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.plc.PlcMemory;
import standin.plc.PlcStandIn;

/**
 * The PLC devices through the PLC service: one server (child JVM, native libraries on its library path)
 * whose services poll and write the PLC stand-in of this JVM on 127.0.0.1:502, a client in this JVM.
 * Each control is read from a value put in the stand-in's memory, then written: the value lands at
 * the address it is read from and the service reads it back.
 */
public class PlcDevicesTest
{
	// name, address, driver, protocol, connect parameter; the ETY driver connects a host name once
	private static final String[][] DEVICES = {
		{ "Etg", "127.0.0.1:1", "ETG", "MODBUS", null },
		{ "SimuEtg", "127.0.0.1:1", "SIMUETG", "ModbusNoOpt", null },
		{ "EtgOpt", "127.0.0.1:1", "ETG", "MODBUSTCP", null },
		{ "UmasMb", "127.0.0.1:1", "ETG", "UMASMB", null },
		{ "UmasEty", "localhost:1.2;1.63", "ETY", "UMAS", null },
		{ "UniteEty", "127.0.0.1:1.2;1.63", "ETY", "UNITE", null },
		{ "UniteSync", "127.0.0.1:1.2", "ETYSYNC", "UniteV1S7", null },
		{ "UniteSimu", "1.2", "SIMUETY", "UniteV1S1000", null },
		{ "Xway", "0.2.0", "XwayDriver", "UNITE", null },
		{ "BusX", "0.2", "BusXSync", "UNITE", null },
		{ "Ping", "127.0.0.1:1", "ETG", "MODBUS", "1" },
		{ "Unreachable", "127.0.0.2:1", "ETG", "MODBUS", null },
		{ "NoPing", "127.0.0.2:1", "ETG", "MODBUS", "1" } };

	private static File dir;
	private static PlcStandIn standIn;
	private static PlcMemory mem;
	private static Process server;
	private static ClientProcess client;

	@BeforeClass
	public static void startServer() throws Exception
	{
		standIn = new PlcStandIn(PlcStandIn.DEFAULT_PORT);
		standIn.start();
		mem = standIn.getMemory();

		dir = Files.createTempDirectory("plcdevices").toFile();
		ServerRun.copy("run", dir, new String[] { "DC.properties", "factorycast.properties", "logserver.properties" });
		new File(dir, "plc").mkdir();
		// writePlc(i) uses DEVICES[i], so the order of these calls must follow the table.
		writePlc(0, control("w", "40100", "INT", 1) + control("d", "40110;DINT", "DINT", 1) + control("r", "40120;REAL", "REAL", 1)
			+ control("c", "00140", "BOOL", 1));
		writePlc(1, control("w", "40201", "INT", 1));
		writePlc(2, control("w", "40301", "INT", 1) + control("d", "40302;DINT", "DINT", 1));
		writePlc(3, control("w", "%MW400", "INT", 1) + control("d", "%MD402", "DINT", 1));
		writePlc(4, control("w", "%MW500", "INT", 1) + control("b", "%M500", "BOOL", 1));
		writePlc(5, control("w", "%MW600", "INT", 1));
		writePlc(6, control("w", "%MW700", "INT", 1));
		writePlc(7, control("w", "%MW800", "INT", 1));
		writePlc(8, control("w", "%MW900", "INT", 1));
		writePlc(9, control("w", "%MW1000", "INT", 1));
		writePlc(10, control("w", "41100", "INT", 1));
		writePlc(11, control("w", "41200", "INT", 1));
		writePlc(12, control("w", "41200", "INT", 1));

		// The child JVM receives this JVM's library path so it can load the native drivers.
		server = ServerRun.start(dir, ".", new String[] { "-Djava.library.path=" + System.getProperty("java.library.path") });
		long end = System.currentTimeMillis() + 30000;
		// The last two devices never report START DONE, so the wait covers only the ones before
		// them.
		for (int i = 0; i < DEVICES.length - 2; i++)
			ServerRun.waitFor(server, dir, "START DONE for Service :" + DEVICES[i][0], end, "server or plc." + DEVICES[i][0]);

		client = ServerRun.startClient(dir);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		try {
			ServerRun.stop(client, server, dir);
		} finally {
			standIn.stop();
		}
	}

	/** Modbus TCP (ETG, SIMUETG), optimised polling (JNIReqOpt), ping before connect */
	@Test
	public void testModbus() throws Exception
	{
		IHandler plc = client.getFinder().getObject("plc.Etg");
		assertWord(plc, "w", 100);

		assertDint(plc, "d", 110);

		// A REAL spans two words, low word first: bits 0-15 go to 120 and bits 16-31 go to 121.
		int f = Float.floatToIntBits(3.25f);
		mem.setWord(120, f & 0xFFFF);
		mem.setWord(121, f >>> 16);
		assertReads(plc, "r", "3.25");
		plc.setStringValue("r", "-1.5");
		// The written float must land split the same way, with its high word at 121.
		assertEquals(Float.floatToIntBits(-1.5f), (mem.getWord(121) << 16) | mem.getWord(120));
		assertReadsBack(plc, "r", "-1.5");

		mem.setBit(140, true);
		assertReads(plc, "c", "1");
		plc.setStringValue("c", "0");
		assertTrue(!mem.getBit(140));
		assertReadsBack(plc, "c", "0");

		// ModbusNoOpt and MODBUSTCP number registers from 1
		assertWord(client.getFinder().getObject("plc.SimuEtg"), "w", 200);
		IHandler opt = client.getFinder().getObject("plc.EtgOpt");
		assertWord(opt, "w", 300);
		// EtgOpt reads "40302;DINT" starting at word 301; 0x12345678 with its low word first reads
		// as 305419896.
		mem.setWord(301, 0x5678);
		mem.setWord(302, 0x1234);
		assertReads(opt, "d", "305419896");
		assertWord(client.getFinder().getObject("plc.Ping"), "w", 1100);
	}

	/** UMAS in Modbus function 5A over ETG, UMAS behind XWAY over ETY */
	@Test
	public void testUmas() throws Exception
	{
		IHandler plc = client.getFinder().getObject("plc.UmasMb");
		assertWord(plc, "w", 400);
		assertDint(plc, "d", 402);

		plc = client.getFinder().getObject("plc.UmasEty");
		assertWord(plc, "w", 500);
		mem.setBit(500, true);
		assertReads(plc, "b", "1");
		plc.setStringValue("b", "0");
		assertTrue(!mem.getBit(500));
		assertReadsBack(plc, "b", "0");
	}

	/** UNI-TE over ETY (explicit source), ETYSYNC (mirror scan), SIMUETY, XwayDriver, BusXSync */
	@Test
	public void testUnite() throws Exception
	{
		assertWord(client.getFinder().getObject("plc.UniteEty"), "w", 600);
		assertWord(client.getFinder().getObject("plc.UniteSync"), "w", 700);
		assertWord(client.getFinder().getObject("plc.UniteSimu"), "w", 800);
		assertWord(client.getFinder().getObject("plc.Xway"), "w", 900);
		assertWord(client.getFinder().getObject("plc.BusX"), "w", 1000);
	}

	/** A device that cannot be reached, or does not answer the ping, leaves its service in error; the server goes on */
	@Test
	public void testUnreachableDevice() throws Exception
	{
		String[] errors = { "Connection to 127.0.0.2:1", "No ping reply from:127.0.0.2" };
		for (int i = 0; i < errors.length; i++) {
			// This covers Unreachable and then NoPing, the last two entries of DEVICES, paired
			// with errors[0] and errors[1].
			IHandler plc = client.getFinder().getObject("plc." + DEVICES[DEVICES.length - 2 + i][0]);
			assertNotNull(plc);
			long end = System.currentTimeMillis() + 10000;
			// The test waits up to 10 s for the service to report an error.
			while (plc.getState().getError() == null && System.currentTimeMillis() < end)
				Thread.sleep(100);
			State state = plc.getState();
			assertTrue(state.getError(), state.getError().indexOf(errors[i]) != -1);
			assertTrue(state.getValue() != State.RUNNING);
			assertEquals("Disconnected", ((String[][]) plc.getObject("SERVICE_STATISTICS"))[Plc.CONNECTION_INDEX][1]);
		}
		assertTrue(server.isAlive());
		// A failing device does not stop the other services.
		assertEquals(State.RUNNING, client.getFinder().getObject("plc.Etg").getState().getValue());
	}

	/** the INT control reads a word put in the stand-in, a write lands there and reads back */
	private static void assertWord(IHandler plc, String control, int address) throws Exception
	{
		assertEquals(State.RUNNING, plc.getState().getValue());
		// As a signed 16-bit word, 0xFB2E is 65536 - 1234, so it reads as -1234.
		mem.setWord(address, 0xFB2E);
		assertReads(plc, control, "-1234");
		plc.setStringValue(control, "4321");
		assertEquals(4321, mem.getWord(address));
		// Setting the next word after the write and checking it again after the read-back shows
		// the write did not spill over into it.
		mem.setWord(address + 1, 7); // a neighbour is not touched
		assertReadsBack(plc, control, "4321");
		assertEquals(7, mem.getWord(address + 1));
	}

	/** the DINT control reads two words put in the stand-in (low word first), a write lands in both and reads back */
	private static void assertDint(IHandler plc, String control, int address) throws Exception
	{
		// 0xF8A432EB, stored low word first, is -123456789 as a signed 32-bit value; 305419896 is
		// 0x12345678.
		mem.setWord(address, 0x32EB);
		mem.setWord(address + 1, 0xF8A4);
		assertReads(plc, control, "-123456789");
		plc.setStringValue(control, "305419896");
		assertEquals(0x5678, mem.getWord(address));
		assertEquals(0x1234, mem.getWord(address + 1));
		assertReadsBack(plc, control, "305419896");
	}

	/** waits for the service to have polled the value */
	private static void assertReads(IHandler plc, String control, String value) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		// The test polls every 50 ms for up to 5 s until the service has read the value.
		while (!value.equals(plc.getStringValue(control)) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(value, plc.getStringValue(control));
	}

	/** a write sets the value of the control: the value once a whole poll (at most a request a control) has read it again */
	private static void assertReadsBack(IHandler plc, String control, String value) throws Exception
	{
		String[][] stats = (String[][]) plc.getObject("SERVICE_STATISTICS");
		// The target is the current request count plus one request per control plus one; for
		// example, 40 requests and "4 ..." controls means waiting for 45.
		long requests = Long.parseLong(stats[Plc.REQUESTS_INDEX][1]) + Integer.parseInt(stats[Plc.CONTROLS_INDEX][1].split(" ")[0]) + 1;
		long end = System.currentTimeMillis() + 5000;
		// If the count never reaches the target, the check runs anyway after 5 s and fails on the
		// value.
		while (Long.parseLong(((String[][]) plc.getObject("SERVICE_STATISTICS"))[Plc.REQUESTS_INDEX][1]) < requests && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(value, plc.getStringValue(control));
	}

	private static void writePlc(int i, String controls) throws Exception
	{
		String[] d = DEVICES[i];
		ServerRun.writePlc(dir, d[0], d[1], d[2], d[3], d[4], controls);
	}
}
