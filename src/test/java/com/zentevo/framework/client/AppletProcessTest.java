package com.zentevo.framework.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.AbstractListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J20: an AppletProcess fetches its settings from the web root over HTTP and connects to a
 * server (child JVM, working directory a copy of run/); this JVM holds the client process
 * only during the test.
 */
public class AppletProcessTest
{
	@Test
	public void testSettingsOverHttpThenValue() throws Exception
	{
		final File dir = Files.createTempDirectory("appletprocess").toFile();
		String[] files = { "DC.properties", "factorycast.properties", "logserver.properties", "loggingapplet.properties", "plc/Sample.plc" };
		new File(dir, "plc").mkdir();
		for (int i = 0; i < files.length; i++)
			Files.copy(new File("run", files[i]).toPath(), new File(dir, files[i]).toPath());
		// a free server port, known to the client only from the settings it fetches
		ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		Files.write(new File(dir, "factorycast.properties").toPath(), ("\nserver.port=" + free.getLocalPort() + "\n").getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
		free.close();

		// the web root: the files of the copy of run/
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				File file = new File(dir, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		web.start();

		Process server = null;
		AppletProcess client = null;
		try {
			server = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.zentevo.framework.server.ServerProcess", "." })
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "server.out")).start();
			long end = System.currentTimeMillis() + 30000;
			while (!new String(Files.readAllBytes(new File(dir, "server.out").toPath())).contains("START DONE for Service :Sample")) {
				assertTrue("server not started, see " + dir + "/server.out", System.currentTimeMillis() < end && server.isAlive());
				Thread.sleep(200);
			}

			// one client process per JVM: the other tests must have disposed theirs
			assertNull("a client process is left by another test", TFProcess.getProcess());
			client = new AppletProcess("127.0.0.1", new Integer(web.getAddress().getPort()));
			client.start();

			final List values = new ArrayList();
			client.getChannel().subscribe(new String[] { "plc.Sample.counter" }, new AbstractListener() {
				public void notify(Object value, String topic)
				{
					synchronized (values) {
						values.add(value);
						values.notifyAll();
					}
				}
			});
			synchronized (values) {
				end = System.currentTimeMillis() + 10000;
				while (values.isEmpty() && System.currentTimeMillis() < end)
					values.wait(Math.max(1, end - System.currentTimeMillis()));
				assertFalse("no value received", values.isEmpty());
				assertTrue(values.get(0) instanceof IData);
			}
		} finally {
			try {
				if (client != null) {
					client.stop();
					client.dispose();
				}
			} finally {
				web.stop(0);
				if (server != null && server.isAlive()) {
					try {
						new Socket("127.0.0.1", 6666).close();
					} catch (Exception e) {
					}
					if (!server.waitFor(10, TimeUnit.SECONDS))
						server.destroyForcibly().waitFor();
				}
			}
		}
	}
}
