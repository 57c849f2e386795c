package com.zentevo.ui.xml;

import com.zentevo.framework.Configurator;
import com.zentevo.framework.SequencedConfigurator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A service file is read into a Configurator and written back into XML that reads the same;
 * configurators made in code keep their type and survive serialization.
 */
public class XMLConverterTest
{
	// 100 bytes (i * 7 - 50), base64 with line breaks every 60 chars as BASE64Encoder writes them
	private static final String SERVICE_FILE =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<object>\n"
		+ "\t<NAME>PLC1</NAME>\n"
		+ "\t<COMMENT>a &lt; b &amp; c</COMMENT>\n"
		+ "\t<Device>\n"
		+ "\t\t<ADDRESS>127.0.0.1</ADDRESS>\n"
		+ "\t</Device>\n"
		+ "\t<Device>\n"
		+ "\t\t<DRIVER>XWAY_SIMULATION</DRIVER>\n"
		+ "\t</Device>\n"
		+ "\t<CONTROLS collectionName=\"CONTROL\">\n"
		+ "\t\t<CONTROL id=\"MW0\">\n"
		+ "\t\t\t<TYPE>INT</TYPE>\n"
		+ "\t\t</CONTROL>\n"
		+ "\t\t<CONTROL id=\"MW1\">DINT</CONTROL>\n"
		+ "\t</CONTROLS>\n"
		+ "\t<binary>ztXc4+rx+P8GDRQbIikwNz5FTFNaYWhvdn2Ei5KZoKeutbzDytHY3+bt9PsC\n"
		+ "CRAXHiUsMzpBSE9WXWRrcnmAh46VnKOqsbi/xs3U2+Lp8Pf+BQwTGiEoLzY9\n"
		+ "REtSWWBnbnV8gw==</binary>\n"
		+ "</object>\n";

	/**
	 * The XML written from the first read must read back to the same content.
	 */
	@Test
	public void testReadWriteServiceFile() throws Exception
	{
		XMLConverter converter = new XMLConverter();
		Configurator read = converter.getConfiguratorFromStream(new ByteArrayInputStream(SERVICE_FILE.getBytes("UTF-8")));
		checkSample(read);

		Configurator again = converter.getConfiguratorFromStream(converter.getXMLStreamFromConfigurator(read));
		checkSample(again);
	}

	@Test
	public void testEmptyRootAndNestedNotForServiceUse() throws Exception
	{
		XMLConverter converter = new XMLConverter();
		// An empty root element gives an empty configurator.
		assertEquals(0, converter.getConfiguratorFromStream(new ByteArrayInputStream("<object></object>".getBytes("UTF-8"))).size());

		// Content under not_for_service_use must survive being read and written again.
		String file = "<object><CONTROLS collectionName=\"CONTROL\"><CONTROL id=\"MW0\">"
			+ "<not_for_service_use><X>1</X></not_for_service_use></CONTROL></CONTROLS></object>";
		Configurator read = converter.getConfiguratorFromStream(new ByteArrayInputStream(file.getBytes("UTF-8")));
		InputStream in = converter.getXMLStreamFromConfigurator(read);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		String written = new String(bytes, "UTF-8");
		assertTrue(written, written.indexOf("<not_for_service_use>") >= 0);
	}

	@Test
	public void testConfiguratorsMadeInCode() throws Exception
	{
		Configurator plc = new Configurator("PLC1", "device", Configurator.PLC_EXTENSION);
		assertEquals(Configurator.PLC_EXTENSION, plc.type);
		// The type is kept both in the field and under TYPE_TAG.
		assertEquals(Configurator.PLC_EXTENSION, plc.getString(Configurator.TYPE_TAG));

		// serialized as a remote getConfig sends it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new SequencedConfigurator());
		out.close();
		SequencedConfigurator copy = (SequencedConfigurator) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// A fresh SequencedConfigurator has no sequence name, and it must still be null after
		// serialization.
		assertNull(copy.getSequenceName());
	}

	private void checkSample(Configurator conf)
	{
		assertEquals("PLC1", conf.getString("NAME"));
		// Entities are decoded when read.
		assertEquals("a < b & c", conf.getString("COMMENT"));

		// The two Device elements are merged into one configurator that holds both ADDRESS and
		// DRIVER.
		Configurator device = (Configurator) conf.getData("Device");
		assertEquals("127.0.0.1", device.getString("ADDRESS"));
		assertEquals("XWAY_SIMULATION", device.getString("DRIVER"));

		SequencedConfigurator controls = (SequencedConfigurator) conf.getData("CONTROLS");
		assertEquals("CONTROL", controls.getSequenceName());
		assertEquals(2, controls.size());
		assertEquals("INT", ((Configurator) controls.getData("MW0")).getString("TYPE"));
		// A CONTROL that holds only text reads as a string. One with child elements reads as a
		// Configurator.
		assertEquals("DINT", controls.getString("MW1"));

		byte[] binary = (byte[]) conf.getData("binary").getObject();
		assertEquals(100, binary.length);
		for (int i = 0; i < binary.length; i++)
			assertEquals((byte) (i * 7 - 50), binary[i]);
		// There are five top-level entries: NAME, COMMENT, Device, CONTROLS and binary.
		assertEquals(5, conf.size());
	}
}
