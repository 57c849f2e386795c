package com.zentevo.directory;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The services found under the current directory when no process runs.
 */
public class FinderTest {

    @Test
    public void servicesWithoutProcessAreServiceFilesOnly() throws Exception {
        // the project's run/ holds settings files (DC.properties, ...), its services are one level deeper
        List services = Arrays.asList(new Finder("127.0.0.1", 0).getServices());
        assertFalse(services.toString(), services.contains("run.DC"));
    }
}
