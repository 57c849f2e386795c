package com.belsaria.modbus.notification;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The frames ModbusLite sends on port 4002: code, length, number of symbols, symbols.
 */
public class NotificationProtocolTest
{
	// code + length + number of symbols + data
	private static BufferedInputStream frame(String code, int nb, byte[] data) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		// The code goes out as its raw bytes, 3 for UPD, with no length or terminator.
		d.write(code.getBytes());
		// The length also counts the symbol count field, so 10 data bytes give 12.
		d.writeShort(data.length + 2);
		d.writeShort(nb);
		d.write(data);
		return new BufferedInputStream(new ByteArrayInputStream(buf.toByteArray()));
	}

	/** several symbols of each size in one UPD */
	@Test
	public void testUpdSeveralSymbols() throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		// Each symbol is a NUL-terminated name, a type byte, then a big-endian value of 1, 2 or 4
		// bytes for type 0, 1 or 2.
		d.write("plc.localhost.a\0".getBytes()); d.write(0); d.write(1);
		d.write("plc.localhost.bb\0".getBytes()); d.write(1); d.writeShort(1234);
		d.write("plc.localhost.c\0".getBytes()); d.write(2); d.writeInt(100000);
		ModbusMessage m = NotificationProtocol.receiveModbusClientNotification(frame("UPD", 3, buf.toByteArray()));
		assertEquals("UPD", m.getCode());
		Symbol[] s = m.getSymbols();
		assertEquals(3, s.length);
		assertEquals("plc.localhost.a", s[0].getName());
		assertEquals(1, s[0].getValue());
		assertEquals("plc.localhost.bb", s[1].getName());
		assertEquals(1234, s[1].getValue());
		assertEquals("plc.localhost.c", s[2].getName());
		assertEquals(2, s[2].getType());
		assertEquals(100000, s[2].getValue());
	}

	/** a value cut by the frame length: no symbols */
	@Test
	public void testTruncatedFrame() throws Exception
	{
		// Type 1 needs two value bytes, but the frame ends after one.
		byte[] data = "plc.localhost.a\0\1\0".getBytes();
		assertNull(NotificationProtocol.receiveModbusClientNotification(frame("UPD", 1, data)).getSymbols());
	}

	@Test
	public void testUnknownCode() throws Exception
	{
		try {
			NotificationProtocol.receiveModbusClientNotification(frame("XYZ", 0, new byte[0]));
			fail();
		} catch (IOException e) {
			assertEquals("Unknow code received : XYZ", e.getMessage());
		}
	}

	/** a frame that arrives one byte a read, as from a slow network */
	@Test
	public void testFrameInSegments() throws Exception
	{
		InputStream in = frame("UPD", 1, "plc.localhost.bb\0\1\4\322".getBytes("ISO-8859-1"));
		// Every read yields one byte and available reports 0, so the frame must be gathered over
		// many reads.
		Symbol[] s = NotificationProtocol.receiveModbusClientNotification(new BufferedInputStream(new FilterInputStream(in) {
			public int read(byte[] b, int off, int len) throws IOException { return super.read(b, off, 1); }
			public int available() { return 0; }
		})).getSymbols();
		assertEquals("plc.localhost.bb", s[0].getName());
		assertEquals(1234, s[0].getValue());
	}

	/** an update sent in two batches, the first refused by ModbusLite: not a success */
	@Test
	public void testRefusedBatch() throws Exception
	{
		Symbol[] s = new Symbol[300];
		for (int i = 0; i < s.length; i++)
			s[i] = new Symbol("plc.localhost.a_rather_long_symbol_name_" + i, Symbol.SYMBOL_16_BITS, (long) i);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These are two three-byte answers, and the first one refuses its batch.
		BufferedInputStream acks = new BufferedInputStream(new ByteArrayInputStream(new byte[] { 0, 1, 0, 0, 1, 1 }));
		assertFalse(NotificationProtocol.notifyModbusClient(new BufferedOutputStream(out), acks, new ModbusMessage("UPD", s)));
		// Both answers were read, so the second batch is still sent after the first is refused.
		assertEquals(-1, acks.read());
	}

	/** ADD and REM over a connection that ModbusLite has closed: the notifier connects again */
	@Test
	public void testNotifierReconnects() throws Exception
	{
		final ServerSocket server = new ServerSocket(0);
		Thread modbusLite = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 3; i++) {
						// The first connection is closed unread; each later one takes one frame
						// (code, length, body) and sends an answer.
						Socket s = server.accept();
						if (i > 0) {
							DataInputStream in = new DataInputStream(s.getInputStream());
							in.readFully(new byte[3]);
							in.readFully(new byte[in.readShort()]);
							s.getOutputStream().write(new byte[] { 0, 1, 1 });
						}
						s.close();
					}
				} catch (IOException e) {
				}
			}
		};
		modbusLite.start();
		ModbusClientNotifier notifier = new ModbusClientNotifier(server.getLocalPort());
		try {
			assertTrue(notifier.startClient());
			// Lets the first close reach the notifier before it sends ADD.
			Thread.sleep(200);
			Symbol[] s = new Symbol[] { new Symbol("counter", Symbol.SYMBOL_16_BITS, (short) 10) };
			assertTrue(notifier.notifyAdd(s));
			Thread.sleep(200);
			assertTrue(notifier.notifyRemove(s));
		} finally {
			notifier.stopClient();
			server.close();
		}
	}
}
