package com.zentevo.orb.space;

import com.zentevo.data.Data;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.orb.Client;
import com.zentevo.orb.Registry;
import com.zentevo.util.Queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The channel of a client process in this JVM (its ORB on a free port, no server)
 * takes the event queues its neighbours publish; a proxy of a neighbour's channel sends
 * each queue given to it; a subscriber keeps its topics when renamed or copied; topics
 * name their device and their service file.
 */
public class PublishSubscribeTest
{
	private static TFProcess process;
	private static Channel channel;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startChannel() throws Exception
	{
		// These settings must be in place before process.init reads them.
		FCHMIConfig.setProperty("event.queue.threshold.low", "200");
		FCHMIConfig.setProperty("event.queue.threshold.hight", "512");
		FCHMIConfig.setProperty("event.period.publication", "100");
		FCHMIConfig.setProperty("server.host", "127.0.0.1");
		FCHMIConfig.setProperty("server.port", "6010");
		process = new ClientProcess() {
			{
				// The instance initialiser replaces the ORB before init, so no server is needed
				// and the port is free.
				orb = new Client();
				orb.setPort(0);
			}
		};
		process.init();
		channel = (Channel) process.getChannel();
		channel.start();
	}

	@AfterClass
	public static void stopChannel() throws Exception
	{
		// The channel stops before its process is disposed.
		channel.stop();
		process.dispose();
	}

	@Test(timeout = 10000)
	public void testQueueOfNeighbourCarriesOnlyEventValues() throws Exception
	{
		final Vector received = new Vector();
		ISubscriber subscriber = channel.subscribe("test.value", new AbstractListener() {
			public void notify(Object value, String topic)
			{
				received.addElement(value);
			}
		});
		try {
			Data data = new Data();
			data.setString("event");
			// A queue holding a plain list must be dropped; element 0 being data shows that only
			// the Data value was delivered.
			channel.remotePublish_OneWay(queueOf(new ArrayList(), "test.value"));
			channel.remotePublish_OneWay(queueOf(data, "test.value"));
			waitFor(received, 1);
			assertEquals(data, received.elementAt(0));
		} finally {
			// Unsubscribing in finally keeps this listener out of the other tests, which share the
			// channel.
			channel.unSubscribe(subscriber);
		}
	}

	@Test(timeout = 10000)
	public void testProxySendsEachPublishOnce() throws Exception
	{
		final Vector received = new Vector();
		Registry.register(IChannelRemote.class.getName(), new IChannelRemote() {
			public void __connect(String host, int port) {}
			public void __disconnect(String host, int port) {}
			public void remotePublish_OneWay(byte[] data)
			{
				received.addElement(new String(data));
			}
			public void __unsubscribeToCtrlObj(ISubscriber subscriber, String[] topicPrefix, boolean remote) {}
			public void __subscribeToDataObj(String[] topic, int maxHops, ISubscriber subscriber, boolean subscribeToASpecifiedHost) {}
		}, "test.neighbour");
		IChannelRemote_Proxy proxy = (IChannelRemote_Proxy) Registry.connect(process.getORB().getHostIP(),
			process.getORB().getPort(), "test.neighbour", IChannelRemote.class.getName());

		// two publishes before the publisher thread sends the first
		synchronized (proxy) {
			// Holding the proxy's lock queues both publishes before the publisher thread can send
			// the first one.
			proxy.remotePublish_OneWay("a".getBytes());
			proxy.remotePublish_OneWay("b".getBytes());
		}
		waitFor(received, 2);

		// the connection fails under the publisher thread, then the proxy connects again
		proxy._getIOCI().release();
		proxy.remotePublish_OneWay("lost".getBytes());
		// The test waits for the publisher thread to end before connecting again.
		while (proxy.publisher != null && proxy.publisher.isAlive())
			Thread.sleep(20);
		proxy._connect(proxy._getObjectURL(), null, null);
		proxy.remotePublish_OneWay("c".getBytes());
		waitFor(received, 3);
		// Exactly a, b, c must arrive: nothing is sent twice, and the publish made on the broken
		// connection is not delivered.
		assertEquals(Arrays.asList(new String[] { "a", "b", "c" }), received);
	}

	@Test
	public void testSubscriberRenamedAndCopied() throws Exception
	{
		Subscriber subscriber = new Subscriber("127.0.0.1", 6011);
		subscriber.subscribe("plc.Old.value");
		// After a rename only the new topic is subscribed.
		subscriber.replacesForRename("plc.Old.value", "plc.New.value");
		assertTrue(subscriber.isSubscriber("plc.New.value"));
		assertFalse(subscriber.isSubscriber("plc.Old.value"));

		// a copy, as a subscriber travels to a neighbour
		subscriber.subscribe("*");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(subscriber);
		out.close();
		Subscriber copy = (Subscriber) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(copy.isSubscriber("plc.Other.value"));
	}

	@Test
	public void testTopicsOfDevicesAndServiceFiles() throws Exception
	{
		// The device topic is the control topic with its last segment removed.
		assertEquals("dvc.Motor", Topic.deviceTopicOfControl("dvc.Motor.speed"));

		File root = tmp.getRoot();
		new File(root, "plc").mkdir();
		new File(root, "plc/SampleOld.xml").createNewFile();
		// fileOf resolves service files under fchmi.root.
		FCHMIConfig.setProperty("fchmi.root", root.getPath());
		// A file whose name only begins with the device name, or has another extension, is not the
		// device's file.
		assertNull(Topic.fileOf("plc.Sample"));
		new File(root, "plc/Sample.plc").createNewFile();
		// The path is returned relative to the root, with '/' as separator.
		assertEquals("plc/Sample.plc", Topic.fileOf("plc.Sample"));
	}

	/**
	 * This has no deadline of its own; the test's timeout stops it.
	 */
	private static void waitFor(Vector received, int size) throws Exception
	{
		while (received.size() < size)
			Thread.sleep(20);
	}

	/**
	 * A queue holding one value is serialised into the bytes a neighbour's channel would send.
	 */
	private static byte[] queueOf(Object value, String topic) throws Exception
	{
		Queue queue = new Queue(2);
		queue.put(value, topic);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(queue);
		out.close();
		return bytes.toByteArray();
	}
}
