package com.zentevo.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resources of the jars added by the services (an archive) and of the class path.
 */
public class JarClassLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resourcesOfAnAddedJar() throws Exception {
        File jar = tmp.newFile("r.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry("r.txt"));
        out.write('r');
        out.close();

        JarClassLoader.addJartoSystemClassPath(jar.getPath());
        // After the jar is added, its entries are found through JarClassLoader. A missing name
        // gives null.
        assertNotNull(JarClassLoader.getResourceAsStream("r.txt"));
        assertNull(JarClassLoader.getResourceAsStream("no/such.txt"));

        JarURLClassLoader loader = new JarURLClassLoader(jar.getPath(), getClass().getClassLoader());
        // Queue.class is not in the jar. It is found through the parent loader.
        assertNotNull(loader.getResourceAsStream("com/zentevo/util/Queue.class"));
        assertNull(loader.getResourceAsStream("no/such.txt"));
    }
}
