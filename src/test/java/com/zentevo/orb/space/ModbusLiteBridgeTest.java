package com.zentevo.orb.space;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import com.zentevo.framework.server.ServerRun;

import standin.modbuslite.ModbusLiteStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server (child JVM, working directory a copy of run-modbuslite/) and the
 * ModbusLite stand-in in this JVM, on 4001 and 4002.
 */
public class ModbusLiteBridgeTest
{
	private static File dir;
	private static Process server;
	private static ModbusLiteStandIn modbusLite;

	@BeforeClass
	public static void startServer() throws Exception
	{
		dir = Files.createTempDirectory("modbuslite").toFile();
		// Only these files are copied into the server's working directory; namspace.dat and
		// plc/Etg.plc come from run-modbuslite.
		ServerRun.copy("run-modbuslite", dir, new String[] { "DC.properties", "factorycast.properties", "logserver.properties", "namspace.dat", "plc/Etg.plc" });

		modbusLite = new ModbusLiteStandIn(new PrintStream(new ByteArrayOutputStream()));
		modbusLite.listen(4001);
		server = ServerRun.start(dir, ".", new String[0]);
		ServerRun.waitFor(server, dir, "START DONE for Service :Etg", System.currentTimeMillis() + 30000, "server");
		modbusLite.connect(4002, 10000);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		if (modbusLite != null)
			modbusLite.close();
		ServerRun.stop(server);
		ServerRun.delete(dir);
	}

	/** the persistent variables of namspace.dat, with their Modbus addresses */
	@Test
	public void testAddAtStart() throws Exception
	{
		assertNotNull(modbusLite.waitFor("ADD counter type=1 address=10", 5000));
		// The ADD lines arrive together at startup, so once the first has been seen the rest need
		// only 100 ms.
		assertNotNull(modbusLite.waitFor("ADD alarm type=0 address=5", 100));
		assertNotNull(modbusLite.waitFor("ADD total type=2 address=20", 100));
		assertNotNull(modbusLite.waitFor("ADD setpoint type=1 address=40", 100));
		// scratch gets no ADD line: only the listed variables are announced.
		assertNull(modbusLite.waitFor("ADD scratch", 100));
	}

	/** SST on the plc.localhost alias: UPD of the changes, none after unsubscribe */
	@Test
	public void testSubscribeAlias() throws Exception
	{
		// send answers with one byte per symbol, and 1 means the symbol was accepted.
		assertArrayEquals(new byte[] { 1 }, modbusLite.send("SST", new String[] { "plc.localhost.counter" }));
		String first = modbusLite.waitFor("UPD plc.localhost.counter type=1 value=", 5000);
		assertNotNull(first);
		String next = modbusLite.waitFor("UPD plc.localhost.counter type=1 value=", 5000);
		assertNotNull(next);
		assertTrue(!first.equals(next));
		// Setting the symbol to =0 cancels its subscription.
		assertArrayEquals(new byte[] { 1 }, modbusLite.send("SST", new String[] { "plc.localhost.counter=0" }));
		// UPD lines already on their way before the unsubscribe are waited out here and then
		// drained with a zero timeout.
		Thread.sleep(300);
		while (modbusLite.waitFor("UPD plc.localhost.counter", 0) != null)
			;
		// No UPD of counter may arrive in the 2 s after the unsubscribe.
		assertNull(modbusLite.waitFor("UPD plc.localhost.counter", 2000));
	}

	/** UPD of one symbol, then of several: the next poll reads the values back */
	@Test
	public void testWrite() throws Exception
	{
		// Both symbols are subscribed first, so that each write comes back as a UPD line.
		assertArrayEquals(new byte[] { 1, 1 }, modbusLite.send("SST", new String[] { "plc.localhost.setpoint", "plc.localhost.total" }));
		assertArrayEquals(new byte[] { 1 }, modbusLite.send("UPD", new String[] { "plc.localhost.setpoint:1=1000" }));
		assertNotNull(modbusLite.waitFor("UPD plc.localhost.setpoint type=1 value=100", 5000));
		assertArrayEquals(new byte[] { 1, 1 }, modbusLite.send("UPD", new String[] { "plc.localhost.setpoint:1=2000", "plc.localhost.total:2=300000" }));
		assertNotNull(modbusLite.waitFor("UPD plc.localhost.setpoint type=1 value=200", 5000));
		assertNotNull(modbusLite.waitFor("UPD plc.localhost.total type=2 value=30000", 5000));
	}

	@Test
	public void testUnknownSymbol() throws Exception
	{
		// A symbol on an unknown device is refused with 0 rather than an exception.
		assertArrayEquals(new byte[] { 0 }, modbusLite.send("UPD", new String[] { "plc.nosuch.setpoint:1=1" }));
	}
}
