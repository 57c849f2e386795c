package com.zentevo.orb.space;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.orb.Client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A Channel made by the multicast constructor in one process delivers what it
 * publishes to its own subscribers and to the multicast channel of another process
 * (a child JVM) on the same loopback group, a queue larger than one LRMP packet too.
 */
public class ChannelMulticastTest
{
	private static final String GROUP = "239.255.19.19";
	private static final int PORT = 47019;
	private static final String TOPIC = "test.multicast.value";
	private static final int SMALL = 5;
	private static final int BIG = 5000; // several LRMP packets

	@Test
	public void testPublishReachesOtherProcess() throws Exception
	{
		// The listener starts first and prints READY only once it has subscribed, so nothing
		// published later can pass it by.
		Process listener = startChild("listen");
		Process publisher = null;
		try
		{
			BufferedReader listenerOut = new BufferedReader(new InputStreamReader(listener.getInputStream()));
			// If the child ends before printing READY, readLine returns null and this assertion
			// fails.
			assertEquals("READY", readLine(listenerOut, "READY"));

			publisher = startChild("publish");
			BufferedReader publisherOut = new BufferedReader(new InputStreamReader(publisher.getInputStream()));
			// its own subscriber
			assertEquals("GOT " + SMALL, readLine(publisherOut, "GOT"));
			// The publisher's own subscriber gets the values in the order they were published:
			// small first, then big.
			assertEquals("GOT " + BIG, readLine(publisherOut, "GOT"));
			// the other process
			assertEquals("GOT " + SMALL, readLine(listenerOut, "GOT"));
			assertEquals("GOT " + BIG, readLine(listenerOut, "GOT"));
		}
		finally
		{
			listener.destroy();
			if (publisher != null)
				publisher.destroy();
		}
	}

	private static Process startChild(String mode) throws Exception
	{
		// The child runs this same class's main with the test's own JVM and class path.
		ProcessBuilder builder = new ProcessBuilder(new String[] {
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"),
				ChannelMulticastTest.class.getName(), mode });
		// Stderr is merged into stdout so the child's log lines cannot fill an unread pipe;
		// readLine skips them by prefix.
		builder.redirectErrorStream(true);
		return builder.start();
	}

	// the next line of the child starting with prefix, null when it ended
	private static String readLine(BufferedReader in, String prefix) throws Exception
	{
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith(prefix))
				return line;
		}
		// A null result means the child's output ended without a matching line.
		return null;
	}

	/**
	 * The child process: a client process whose multicast channel either publishes a
	 * small and a big value or waits for them; each value its subscriber gets is printed.
	 */
	public static void main(String[] args) throws Exception
	{
		// the child ends by itself if the test does not end it
		Thread guard = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(15000);
				}
				catch (InterruptedException e)
				{
				}
				// Exit code 1 marks a child that was stopped by the guard rather than finishing
				// normally.
				System.exit(1);
			}
		};
		// The guard is a daemon thread, so it never keeps a child alive on its own after main has
		// called exit.
		guard.setDaemon(true);
		guard.start();

		// The settings are made before the process is initialised, matching the order
		// PublishSubscribeTest uses.
		FCHMIConfig.setProperty("event.queue.threshold.low", "200");
		FCHMIConfig.setProperty("event.queue.threshold.hight", "512");
		FCHMIConfig.setProperty("event.period.publication", "100");
		FCHMIConfig.setProperty("server.host", "127.0.0.1");
		FCHMIConfig.setProperty("server.port", "6010");

		new MulticastProcess().init();
		// Both children join the same group and port, which is how they reach each other.
		Channel channel = new Channel(GROUP, PORT, 1);
		channel.init();
		channel.start();

		final Vector received = new Vector();
		channel.subscribe(TOPIC, new AbstractListener()
		{
			public void notify(Object value, String topic)
			{
				received.addElement(value);
				// Only the length is printed, so the parent can tell the SMALL and BIG values
				// apart.
				System.out.println("GOT " + ((String) value).length());
			}
		});

		if (args[0].equals("publish"))
		{
			channel.publish(stringOf(SMALL), TOPIC);
			channel.publish(stringOf(BIG), TOPIC);
			channel.flush();
			// The publisher stays up until the test or the guard ends it, so its channel remains
			// open while the listener receives.
			Thread.sleep(15000);
		}
		else
		{
			System.out.println("READY");
			// The listener ends with exit code 0 once it has received both values.
			while (received.size() < 2)
				Thread.sleep(50);
		}
		System.exit(0);
	}

	private static String stringOf(int length)
	{
		StringBuffer buffer = new StringBuffer(length);
		// The letters cycle from a to z; a value is checked only by its length.
		for (int i = 0; i < length; i++)
			buffer.append((char) ('a' + i % 26));
		return buffer.toString();
	}

	private static class MulticastProcess extends ClientProcess
	{
		MulticastProcess() throws InstantiationException
		{
			super();
			// A client ORB on port 0 gives each child its own free port, so two children can run
			// on one host.
			orb = new Client();
			orb.setPort(0);
		}
	}
}
