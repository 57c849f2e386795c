package com.belsaria.modbus.notification;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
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
		d.write(code.getBytes());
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
}
