package com.zentevo.template;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.framework.server.ServerRun;
import com.zentevo.operatingmode.State;
import com.zentevo.orb.space.AbstractListener;
import com.zentevo.orb.space.ISubscriber;
import com.zentevo.orb.space.StateEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zentevo.framework.server.ServerRun.control;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PLC service, and a service class from an archive jar: in a real server (child JVM, working directory a
 * copy of run/ with the service files below) and a client in this JVM.
 */
public class PlcServiceTest
{
	/**
	 * The tests of this class share one server and run in no fixed order. So each test that stops,
	 * removes or adds a service uses its own one (Switch, Local, Late). Tests on plc.Sample touch
	 * different controls.
	 */
	private static File dir;
	private static Process server;
	private static ClientProcess client;

	// a service of a jar (module/watch.jar) subscribing in the server to plc.Sample.counter
	private static final String WATCHER =
		"package watch;\n"
		+ "import com.zentevo.data.IData;\n"
		+ "import com.zentevo.framework.TFProcess;\n"
		+ "import com.zentevo.orb.space.AbstractListener;\n"
		+ "import com.zentevo.orb.space.ISubscriber;\n"
		+ "public class Watcher extends com.zentevo.template.AbstractService implements AbstractListener {\n"
		+ "  transient ISubscriber subscriber;\n"
		+ "  int count = 0;\n"
		+ "  public void start() throws com.zentevo.operatingmode.OperatingModeException, com.zentevo.framework.TechnicalException {\n"
		+ "    super.start();\n"
		+ "    subscriber = TFProcess.getProcess().getChannel().subscribe(\"plc.Sample.counter\", this);\n"
		+ "  }\n"
		+ "  public void stop() throws com.zentevo.operatingmode.OperatingModeException, com.zentevo.framework.TechnicalException {\n"
		+ "    TFProcess.getProcess().getChannel().unSubscribe(subscriber);\n"
		+ "    super.stop();\n"
		+ "  }\n"
		+ "  public void run() {}\n"
		+ "  public synchronized void notify(Object value, String topic) {\n"
		+ "    if (count == 0) setObject(\"VALUE\", \"first\", ((IData) value).isRepublished() ? \"initial\" : \"change\");\n"
		+ "    setObject(\"VALUE\", \"count\", String.valueOf(++count));\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void startServer() throws Exception
	{
		dir = Files.createTempDirectory("plcservice").toFile();
		// Only these files of run/ are copied. plc/Sample.plc supplies plc.Sample, and the
		// statistics assertions of testPollSubscribeUnsubscribe expect its localhost address and
		// its five controls.
		ServerRun.copy("run", dir, new String[] { "DC.properties", "factorycast.properties", "logserver.properties", "plc/Sample.plc" });
		writePlc("Modsim", "modsim", "XWAY_SIMULATION", "MODBUS_SIMULATION", control("word", "400001", "INT", 1) + control("coil", "000005", "BOOL", 1));
		writePlc("Umasim", "umasim", "XWAY_SIMULATION", "UMAS_SIMULATION", control("word", "%MW10", "INT", 1));
		writePlc("Switch", "switch", "XWAY_SIMULATION", "UNITE_SIMULATION", control("word", "%MW1", "INT", 3));
		// Local has the address localhost, so the server also lists it as plc.localhost.
		// testRemoteStopStart checks that removing it drops both names.
		writePlc("Local", "localhost", "XWAY_SIMULATION", "UNITE_SIMULATION", control("word", "%MW1", "INT", 3));
		// These three fail on purpose. BadDriver and BadProtocol must stay below READY, and
		// BadAddress must run with only its "good" control (see testDeviceErrors).
		writePlc("BadDriver", "bad1", "NO_SUCH_DRIVER", "UNITE_SIMULATION", control("word", "%MW1", "INT", 1));
		writePlc("BadProtocol", "bad2", "XWAY_SIMULATION", "NO_SUCH_PROTOCOL", control("word", "%MW1", "INT", 1));
		writePlc("BadAddress", "bad3", "XWAY_SIMULATION", "UNITE_SIMULATION", control("good", "%MW1", "INT", 7) + control("bad", "%ZW1", "INT", 7));
		// The watcher must exist before the server starts, because the server loads
		// module/Watcher.mod at start and the wait below looks for its START DONE line.
		writeWatcher();

		server = ServerRun.start(dir, ".", new String[0]);
		// the non-PLC services start last
		ServerRun.waitFor(server, dir, "START DONE for Service :Watcher", System.currentTimeMillis() + 30000, "server or module.Watcher (archive jar)");

		// The client starts only after the wait above has returned, so every service loaded at
		// start is already registered.
		client = ServerRun.startClient(dir);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		ServerRun.stop(client, server, dir);
	}

	/** Initial value then changes; state on plc.NAME; nothing after unsubscribe; statistics */
	@Test
	public void testPollSubscribeUnsubscribe() throws Exception
	{
		Recorder rec = new Recorder();
		// This records the value, the status code and the state events of the service.
		ISubscriber sub = client.getChannel().subscribe(new String[] { "plc.Sample.counter", "plc.Sample.SSTATUS", "plc.Sample" }, rec);
		// Three values give at least the initial one plus later polled changes. The first is
		// republished (sent on subscribe) and the last is not.
		assertTrue(rec.waitFor("plc.Sample.counter", 3, 10000));
		List values = rec.get("plc.Sample.counter");
		IData first = (IData) values.get(0);
		IData last = (IData) values.get(values.size() - 1);
		assertTrue(first.isRepublished());
		assertFalse(last.isRepublished());
		assertTrue(first.getInt() != last.getInt());
		assertTrue(rec.waitFor("plc.Sample", 1, 5000));
		assertEquals(State.RUNNING, ((StateEvent) rec.get("plc.Sample").get(0)).getState().getValue());

		client.getChannel().unSubscribe(sub);
		// The 1 s sleep lets notifications already under way arrive. After that, no new value may
		// come during 2 s more.
		Thread.sleep(1000);
		int count = rec.get("plc.Sample.counter").size();
		Thread.sleep(2000);
		assertEquals(count, rec.get("plc.Sample.counter").size());

		String[][] stats = (String[][]) client.getFinder().getObject("plc.Sample").getObject("SERVICE_STATISTICS");
		// This row holds "address driver protocol", separated by single spaces.
		assertEquals("localhost XWAY_SIMULATION UNITE_SIMULATION", stats[AbstractService.SPECIFIC_STATISTICS_INDEX][1]);
		assertEquals("Connected", stats[Plc.CONNECTION_INDEX][1]);
		assertEquals("5 (0 rejected)", stats[Plc.CONTROLS_INDEX][1]);
		assertTrue(Long.parseLong(stats[Plc.REQUESTS_INDEX][1]) > 10);
	}

	/** In-process: a service class from an archive jar subscribes in the server, then unsubscribes */
	@Test
	public void testInProcessSubscriberFromArchive() throws Exception
	{
		IHandler watcher = client.getFinder().getObject("module.Watcher");
		assertEquals(State.RUNNING, watcher.getState().getValue());
		// its state code, written to plc.Sample.alarm, is no error
		assertNull(watcher.getState().getError());
		// Waits up to 10 s for three notifications; each one sets "count" on the watcher.
		long end = System.currentTimeMillis() + 10000;
		while (count(watcher) < 3 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertTrue(count(watcher) >= 3);
		// "initial" shows that the first notification the watcher got was the republished value
		// sent on subscribe.
		assertEquals("initial", watcher.getStringValue("first"));

		// stop() unsubscribes, so the count must not change during the next 2.5 s.
		watcher.stop();
		int count = count(watcher);
		Thread.sleep(2500);
		assertEquals(count, count(watcher));
	}

	/** A write reaches the device and is read back; a write to an unknown control is not kept */
	@Test
	public void testWrite() throws Exception
	{
		IHandler plc = client.getFinder().getObject("plc.Sample");
		plc.setStringValue("setpoint", "1234");
		// Read again after 1.5 s, so the value also holds after the device is polled again.
		assertNear(1234, plc.getStringValue("setpoint"));
		Thread.sleep(1500);
		assertNear(1234, plc.getStringValue("setpoint"));

		Data data = new Data();
		// A negative value written as a Data short rather than a string.
		data.setShort((short) -500);
		plc.setDataValue("setpoint", data);
		assertNear(-500, plc.getStringValue("setpoint"));

		// A write to a control that does not exist must not create it.
		plc.setStringValue("nosuch", "1");
		assertNull(plc.getStringValue("nosuch"));
	}

	/** Remote stop and start, kept in services.noautoload; state and SSTATUS seen remotely; config; remove */
	@Test
	public void testRemoteStopStart() throws Exception
	{
		IHandler plc = client.getFinder().getObject("plc.Switch");
		assertEquals(State.RUNNING, plc.getState().getValue());
		Recorder rec = new Recorder();
		ISubscriber sub = client.getChannel().subscribe(new String[] { "plc.Switch.SSTATUS" }, rec);

		plc.stop();
		// A remote stop is persisted: the name goes into services.noautoload and start() takes it
		// out again.
		assertEquals(State.READY, plc.getState().getValue());
		assertTrue(noAutoLoad().contains("plc.Switch"));
		assertEquals("Disconnected", ((String[][]) plc.getObject("SERVICE_STATISTICS"))[Plc.CONNECTION_INDEX][1]);
		assertTrue(rec.waitFor("plc.Switch.SSTATUS", 1, 5000));

		plc.start();
		assertEquals(State.RUNNING, plc.getState().getValue());
		assertFalse(noAutoLoad().contains("plc.Switch"));
		assertEquals("Connected", ((String[][]) plc.getObject("SERVICE_STATISTICS"))[Plc.CONNECTION_INDEX][1]);
		assertTrue(rec.waitFor("plc.Switch.SSTATUS", 2, 5000));
		// The stop code must come before the run code, in this order.
		assertEquals(State.STOPCODE, ((IData) rec.get("plc.Switch.SSTATUS").get(0)).getInt());
		assertEquals(State.RUNCODE, ((IData) rec.get("plc.Switch.SSTATUS").get(1)).getInt());
		client.getChannel().unSubscribe(sub);

		// "switch" is the address given to Switch in startServer.
		assertEquals("switch", ((IMultiData) plc.getConfig().getData("Device")).getString("ADDRESS"));

		// removing a stopped service at ADDRESS localhost removes its plc.localhost alias too
		IHandler local = client.getFinder().getObject("plc.Local");
		// The service is stopped before remove().
		local.stop();
		local.remove();
		List objects = java.util.Arrays.asList(client.getFinder().getObjects());
		assertFalse(objects.contains("plc.Local"));
		assertFalse(objects.contains("plc.localhost"));
	}

	/** A service file added after the start is activated by a client asking for it */
	@Test
	public void testActivation() throws Exception
	{
		// This file is written after the server started, so only the lookup below loads it. It
		// comes up READY, not RUNNING.
		writePlc("Late", "late", "XWAY_SIMULATION", "UNITE_SIMULATION", control("word", "%MW1", "INT", 1));
		IHandler late = client.getFinder().getObject("plc.Late");
		assertNotNull(late);
		assertEquals(State.READY, late.getState().getValue());
	}

	/** The Modbus and UMAS simulation protocols (UNITE_SIMULATION: see testPollSubscribeUnsubscribe) */
	@Test
	public void testSimulationProtocols() throws Exception
	{
		Recorder rec = new Recorder();
		ISubscriber sub = client.getChannel().subscribe(new String[] { "plc.Modsim.word", "plc.Modsim.coil", "plc.Umasim.word" }, rec);
		// Three values per topic, so the first and the last differ for each simulation protocol.
		assertTrue(rec.waitFor("plc.Modsim.word", 3, 10000));
		assertTrue(rec.waitFor("plc.Modsim.coil", 3, 10000));
		assertTrue(rec.waitFor("plc.Umasim.word", 3, 10000));
		client.getChannel().unSubscribe(sub);
		List words = rec.get("plc.Modsim.word");
		assertTrue(((IData) words.get(0)).getInt() != ((IData) words.get(words.size() - 1)).getInt());
		words = rec.get("plc.Umasim.word");
		assertTrue(((IData) words.get(0)).getInt() != ((IData) words.get(words.size() - 1)).getInt());

		IHandler plc = client.getFinder().getObject("plc.Modsim");
		plc.setStringValue("word", "300");
		assertNear(300, plc.getStringValue("word"));
	}

	/** unknown driver or protocol: the service is not initialised; a bad address leaves its control out */
	@Test
	public void testDeviceErrors() throws Exception
	{
		IHandler badDriver = client.getFinder().getObject("plc.BadDriver");
		// Below READY means not initialised. The error text names the unknown driver or protocol.
		assertTrue(badDriver.getState().getValue() < State.READY);
		assertTrue(badDriver.getState().getError().contains("NO_SUCH_DRIVER"));
		IHandler badProtocol = client.getFinder().getObject("plc.BadProtocol");
		assertTrue(badProtocol.getState().getValue() < State.READY);
		assertTrue(badProtocol.getState().getError().contains("NO_SUCH_PROTOCOL"));

		IHandler badAddress = client.getFinder().getObject("plc.BadAddress");
		assertEquals(State.RUNNING, badAddress.getState().getValue());
		assertNotNull(badAddress.getStringValue("good"));
		assertNull(badAddress.getStringValue("bad"));
		// One control is accepted ("good") and one is rejected ("bad", at %ZW1).
		assertEquals("1 (1 rejected)", ((String[][]) badAddress.getObject("SERVICE_STATISTICS"))[Plc.CONTROLS_INDEX][1]);
	}

	/**
	 * Accepts expected to expected + 9, because polls may have incremented the value. For 1234,
	 * that is 1234 to 1243.
	 */
	private static void assertNear(int expected, String value)
	{
		int v = Integer.parseInt(value);
		// the simulation adds 1 at some polls
		assertTrue(value, v >= expected && v < expected + 10);
	}

	private static int count(IHandler watcher)
	{
		String count = watcher.getStringValue("count");
		// Before the first notification "count" is unset, which counts as 0.
		return (count == null) ? 0 : Integer.parseInt(count);
	}

	private static String noAutoLoad() throws Exception
	{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(new File(dir, "factorycast.properties"));
		props.load(in);
		in.close();
		// An absent key gives "", so contains() is false.
		return props.getProperty("services.noautoload", "");
	}

	/** a .plc file; the simulation driver takes any address */
	private static void writePlc(String name, String address, String driver, String protocol, String controls) throws Exception
	{
		ServerRun.writePlc(dir, name, address, driver, protocol, null, controls);
	}

	/** module/Watcher.mod naming watch.Watcher, compiled into module/watch.jar */
	private static void writeWatcher() throws Exception
	{
		File src = new File(dir, "src/watch/Watcher.java");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), WATCHER.getBytes("UTF-8"));
		File classes = new File(dir, "classes");
		classes.mkdir();
		// The watcher source uses framework and log4j classes, so it is compiled against the
		// locations that hold AbstractService and log4j.
		String cp = new File(AbstractService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()
			+ File.pathSeparator
			+ new File(org.apache.log4j.Category.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// javac returns 0 only when compilation succeeds.
		assertEquals(0, javac.run(null, null, null, new String[] { "-nowarn", "-cp", cp, "-d", classes.getPath(), src.getPath() }));

		new File(dir, "module").mkdir();
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "module/watch.jar")));
		// Only watch/Watcher.class goes into the jar, so the source must compile to that single
		// class (no inner or anonymous classes).
		jar.putNextEntry(new JarEntry("watch/Watcher.class"));
		jar.write(Files.readAllBytes(new File(classes, "watch/Watcher.class").toPath()));
		jar.closeEntry();
		jar.close();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><object><class_name>watch.Watcher</class_name>"
			+ "<type>module</type><archive>module/watch.jar</archive><status>plc.Sample.alarm</status></object>";
		Files.write(new File(dir, "module/Watcher.mod").toPath(), xml.getBytes("UTF-8"));
	}

	/** keeps the values received, by topic */
	static class Recorder implements AbstractListener
	{
		/**
		 * Topic to list of values, in the order they arrived.
		 */
		private final Map topics = new HashMap();

		public synchronized void notify(Object value, String topic)
		{
			List list = (List) topics.get(topic);
			if (list == null) {
				list = new ArrayList();
				topics.put(topic, list);
			}
			list.add(value);
			// Wakes threads blocked in waitFor.
			notifyAll();
		}

		synchronized List get(String topic)
		{
			List list = (List) topics.get(topic);
			// Returns a copy, so callers can read it while notifications keep adding to the
			// original.
			return (list == null) ? new ArrayList() : new ArrayList(list);
		}

		synchronized boolean waitFor(String topic, int n, long timeout) throws InterruptedException
		{
			long end = System.currentTimeMillis() + timeout;
			while (get(topic).size() < n && System.currentTimeMillis() < end)
				wait(Math.max(1, end - System.currentTimeMillis()));
			return get(topic).size() >= n;
		}
	}
}
