package com.zentevo.orb;

import static org.junit.Assert.*;

import horb.orb.IOCI;
import horb.orb.RemoteException;

import java.util.Arrays;

import org.junit.Test;

/**
 * A call through a proxy crosses TCP to the registered object; an exception
 * thrown by the object arrives as the proxy's RemoteException.
 */
public class RemoteCallTest {

    @Test(timeout = 20000)
    public void exceptionOfTheTargetArrivesAsRemoteException() throws Exception {
        // Every getClassName call fails, so the test can check that the target's exception type
        // and message arrive inside the proxy's RemoteException.
        Server server = new Server() {
            public String getClassName(String topic) {
                throw new IllegalArgumentException("no object " + topic);
            }
        };
        server.setPort(0);
        server.init();
        try {
            IServer remote = (IServer) Registry.connect(server.getHostIP(), server.getPort(),
                Server.ORB_SERVER, IServer.class.getName());
            // Registry.connect returns the generated proxy, not the server object itself.
            assertTrue(remote instanceof IServer_Proxy);
            assertTrue(Arrays.asList(remote.getObjects()).contains(Server.ORB_SERVER));
            try {
                remote.getClassName("plc.X");
                fail("no exception");
            } catch (RemoteException e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf("IllegalArgumentException: no object plc.X") >= 0);
            }
            assertEquals(server.getPort(), remote.getPort());

            // getHostName, advertised as method 1006, which the proxy does not offer
            IOCI ioci = ((IServer_Proxy) remote)._getIOCI();
            // These raw IOCI calls must keep this order: start, select, kick, read the status,
            // read the result, end.
            ioci.methodStart();
            ioci.selectMethod(1, 1006);
            ioci.kick();
            ioci.recvStatus();
            assertEquals(server.getHostName(), ioci.recvString());
            ioci.methodEnd();
        } finally {
            // Disposing in finally frees the port even when an assertion fails.
            server.dispose();
        }
    }
}
