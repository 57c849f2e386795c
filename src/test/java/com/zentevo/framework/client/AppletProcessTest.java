package com.zentevo.framework.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zentevo.data.IData;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerRun;
import com.zentevo.orb.space.AbstractListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * An AppletProcess fetches its settings from the web root over HTTP and connects to a
 * server (child JVM, working directory a copy of run/); this JVM holds the client process
 * only during the test.
 */
public class AppletProcessTest
{
	@Test
	public void testSettingsOverHttpThenValue() throws Exception
	{
		final File dir = Files.createTempDirectory("appletprocess").toFile();
		ServerRun.copy("run", dir, new String[] { "DC.properties", "factorycast.properties", "logserver.properties", "loggingapplet.properties", "plc/Sample.plc" });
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

		// a free server port (the web server holds its own), known to the client only from the settings it fetches
		Files.write(new File(dir, "factorycast.properties").toPath(), ("\nserver.port=" + ServerRun.freePort() + "\n").getBytes("ISO-8859-1"), StandardOpenOption.APPEND);

		Process server = null;
		AppletProcess client = null;
		try {
			server = ServerRun.start(dir, ".", new String[0]);
			ServerRun.waitFor(server, dir, "START DONE for Service :Sample", System.currentTimeMillis() + 30000, "server");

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
				long end = System.currentTimeMillis() + 10000;
				while (values.isEmpty() && System.currentTimeMillis() < end)
					values.wait(Math.max(1, end - System.currentTimeMillis()));
				assertFalse("no value received", values.isEmpty());
				assertTrue(values.get(0) instanceof IData);
			}
		} finally {
			try {
				ServerRun.stop(client);
			} finally {
				web.stop(0);
				ServerRun.stop(server);
				ServerRun.delete(dir);
			}
		}
	}
}
