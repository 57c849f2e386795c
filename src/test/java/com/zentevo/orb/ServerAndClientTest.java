package com.zentevo.orb;

import static org.junit.Assert.*;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.client.ClientProcess;
import com.zentevo.framework.server.ServerRun;
import com.zentevo.orb.space.Channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server program in a child JVM on an empty services root, a client
 * in this JVM; the server ends on a connection to 127.0.0.1:6666.
 */
public class ServerAndClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void clientListsTheServerObjectsAndTheServerEndsOn6666() throws Exception {
        File dir = tmp.getRoot();
        // The services root is empty, so the server starts with no services of its own.
        new File(dir, "services").mkdir();
        ServerRun.copy("run", dir, new String[] { "DC.properties", "factorycast.properties", "logserver.properties" });
        // A free port keeps this test from clashing with another server on the machine.
        int port = ServerRun.freePort();
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(new File(dir, "factorycast.properties"));
        settings.load(in);
        in.close();
        settings.setProperty("server.port", String.valueOf(port));
        // A 1 s retry period lets the 2 s wait below cover at least one retry of the services.
        settings.setProperty("retry.services.frequency", "1");
        FileOutputStream out = new FileOutputStream(new File(dir, "factorycast.properties"));
        settings.store(out, null);
        out.close();

        // The server runs in a child JVM, with the copied directory as its working directory and
        // "services" as its root.
        Process server = ServerRun.start(dir, "services", new String[0]);
        try {
            waitForPort(port, 20000);
            // past the retry period (1 s), the server still serves
            Thread.sleep(2000);

            // as the applet does: the settings come from the copy, not the working directory
            FCHMIConfig.configure(new File(dir, "factorycast.properties").getPath());
            // This overrides the host from the copied file so the client connects over loopback.
            FCHMIConfig.setProperty("server.host", "127.0.0.1");
            ClientProcess client = new ClientProcess("127.0.0.1", true);
            client.start();
            try {
                List objects = Arrays.asList(client.getFinder().getObjects());
                assertTrue(objects.toString(), objects.contains(Server.ORB_SERVER));
                assertTrue(objects.toString(), objects.contains(Channel.TOPIC));
                // The client's channel has exactly one neighbour, which is the server.
                assertEquals(1, ((Channel) client.getChannel()).getNeighbors().length);
            } finally {
                // The client stops before the server is told to end, and the server must still be
                // alive once the client has gone.
                ServerRun.stop(client);
            }
            assertTrue(server.isAlive());

            // A single connection to 6666 is enough to end the server, and it must exit within 10
            // s.
            new Socket("127.0.0.1", 6666).close();
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        } finally {
            // Destroying the process also covers runs where the server never ended by itself.
            server.destroy();
        }
    }

    /**
     * Polls every 100 ms until a connection succeeds; past the deadline the last connection error
     * is rethrown.
     */
    private static void waitForPort(int port, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
