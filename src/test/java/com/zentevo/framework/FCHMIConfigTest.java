package com.zentevo.framework;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The settings are read from a url that is not HTTP too.
 */
public class FCHMIConfigTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testSettingsFromFileUrl() throws Exception
	{
		File file = tmp.newFile("factorycast.properties");
		Files.write(file.toPath(), "server.port=6010\n".getBytes("ISO-8859-1"));
		FCHMIConfig.configure(file.toURI().toURL());
		assertEquals("6010", FCHMIConfig.getProperty("server.port"));
	}
}
