package com.zentevo.framework.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.client.ClientProcess;

import static org.junit.Assert.assertTrue;

/**
 * For the tests that run the server program (ServerProcess) in a child JVM: its settings copied
 * into a directory, its start, its output awaited, its stop through 127.0.0.1:6666.
 */
public class ServerRun
{
	/** copies the named files (paths below from, such as plc/Sample.plc) into dir */
	public static void copy(String from, File dir, String[] names) throws IOException
	{
		for (int i = 0; i < names.length; i++) {
			File to = new File(dir, names[i]);
			to.getParentFile().mkdirs();
			Files.copy(new File(from, names[i]).toPath(), to.toPath());
		}
	}

	/** ServerProcess ROOT in a child JVM of this JVM's classpath, working directory dir, output to dir/server.out */
	public static Process start(File dir, String root, String[] jvmArgs) throws IOException
	{
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (int i = 0; i < jvmArgs.length; i++)
			command.add(jvmArgs[i]);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("com.zentevo.framework.server.ServerProcess");
		command.add(root);
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "server.out")).start();
	}

	/** waits for text in dir/server.out; fails, naming what, once the server has ended or end (ms) has passed */
	public static void waitFor(Process server, File dir, String text, long end, String what) throws Exception
	{
		String out;
		while (!(out = new String(Files.readAllBytes(new File(dir, "server.out").toPath()))).contains(text)) {
			assertTrue(what + " not started:\n" + out, System.currentTimeMillis() < end && server.isAlive());
			Thread.sleep(200);
		}
	}

	/** a client process of the server run in dir, with the settings of dir, started */
	public static ClientProcess startClient(File dir) throws Exception
	{
		ClientProcess client = new ClientProcess("127.0.0.1");
		FCHMIConfig.configure(new File(dir, "factorycast.properties").getPath());
		FCHMIConfig.setProperty("server.host", "127.0.0.1");
		client.start();
		return client;
	}

	/** stops and disposes a started client process; nothing for null */
	public static void stop(ClientProcess client) throws Exception
	{
		if (client != null) {
			client.stop();
			client.dispose();
		}
	}

	/** ends a server run: its client, then the server; dir deleted */
	public static void stop(ClientProcess client, Process server, File dir) throws Exception
	{
		try {
			stop(client);
		} finally {
			try {
				stop(server);
			} finally {
				delete(dir);
			}
		}
	}

	/** a port of 127.0.0.1 free at the time of the call */
	public static int freePort() throws IOException
	{
		ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	/** dir/plc/NAME.plc, a service file of com.zentevo.template.Plc; no CONNECT_PARAM for null */
	public static void writePlc(File dir, String name, String address, String driver, String protocol, String connectParam, String controls) throws IOException
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><object><class_name>com.zentevo.template.Plc</class_name>"
			+ "<type>plc</type><Device><ADDRESS>" + address + "</ADDRESS><DRIVER>" + driver + "</DRIVER><PROTOCOL>" + protocol
			+ "</PROTOCOL>" + (connectParam == null ? "" : "<CONNECT_PARAM>" + connectParam + "</CONNECT_PARAM>")
			+ "<BASE_RATE>100</BASE_RATE></Device><CONTROLS collectionName=\"CONTROL\">" + controls + "</CONTROLS></object>";
		Files.write(new File(dir, "plc/" + name + ".plc").toPath(), xml.getBytes("UTF-8"));
	}

	/** a CONTROL of a .plc file */
	public static String control(String name, String variable, String type, int rate)
	{
		return "<CONTROL id=\"" + name + "\"><Symbol>" + name + "</Symbol><VARIABLE>" + variable
			+ "</VARIABLE><TYPE>" + type + "</TYPE><RATE>" + rate + "</RATE></CONTROL>";
	}

	/** stops the server through 127.0.0.1:6666, forcibly after 10 s; nothing for null */
	public static void stop(Process server) throws InterruptedException
	{
		if (server == null)
			return;
		try {
			new Socket("127.0.0.1", 6666).close();
		} catch (Exception e) {
		}
		if (!server.waitFor(10, TimeUnit.SECONDS))
			server.destroyForcibly().waitFor();
	}

	/** deletes a file or a directory with all below it */
	public static void delete(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}
}
