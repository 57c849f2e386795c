/*
 * Runs the local HORB server that exposes objects to external applications. Port, protocol, DNS
 * mode and HTTP host are set first. init then applies the timeouts and thread limit from
 * FCHMIConfig on each call and creates the server only once. Host lookups and the bound port are
 * read back from HORBServer. dispose clears the registry, transport and server state so that a
 * later init can build a new server.
 */
package com.zentevo.orb;

import com.zentevo.framework.FCHMIConfig;

import horb.orb.HORBException;
import horb.orb.HORBServer;
import horb.orb.transport.HORBTransport;

import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Client manages the ORB interface (server side only) to external applications.
 * This class isolates the ORB implementation behind an interface.<br>
 *
 * <p><strong>Timeouts Properties (ms):</strong><br>
 * The following properties may be defined in the FCHMIConfig
 * (defaults shown):
 * timeout.horb.server=20000
 * timeout.horb.client=10000
 * thread.horb=10
 * </p>
 *
 * @see HORBServer
 */
public class Client
    implements IClient
{
    public static final String PROTOCOL_HTTP = "http";
    public static final String PROTOCOL_IIOP = "iiop";
    public static final String PROTOCOL_HORB = "horb";

    private static final Category cat = Category.getInstance(Client.class.getName());
    /**
     * The requested port. getPort returns the port the server actually bound, so it needs init to
     * have run.
     */
    protected int port = 6011;
    protected Boolean dnsMode = new Boolean(false);
    protected String protocol;
    protected String serverHost = null;

    protected horb.orb.HORBServer server;

    public Client(String serverHost) {
	    this.serverHost = serverHost;
	    new Registry();
	  }
    public Client() {
        new Registry();
    }

    public void setDNSAddressing(Boolean dnsMode) {
        if(dnsMode == null) {
            throw new IllegalArgumentException("parameter == null");
        } else {
            this.dnsMode = dnsMode;
            return;
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Boolean getDNSAddressing() {
        return dnsMode;
    }

    public static void setHTTPServerHost(String httpHost) {
        HORBServer.setHTTPServerHost(httpHost);
    }

    /**
     * Lookup failures are logged and give null, both here and in getHostIP.
     */
    public String getHostName() {
        try {
            return HORBServer.getLocalHostName();
        } catch (IOException ex) {
            cat.error("Unknow host exception " + ex.getMessage(), ex);
        }
        return null;
    }

    public String getHostIP() {
        try {
            return HORBServer.getLocalHostAddress();
        } catch (IOException ex) {
            cat.error("Unknow host exception " + ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * In DNS mode the host name is used. If the name cannot be resolved the IP is used instead,
     * and that may itself be null.
     */
    public String getHostAddress() {
        if(dnsMode.booleanValue()) {
            String hostName = getHostName();
            if(hostName != null) {
                return hostName;
            }
        }
        return getHostIP();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Gives host and port only; toString adds the protocol prefix.
     */
    public String getURL() {
        return getHostAddress() + ":" + getPort();
    }

    public void init()
            throws ORBException {
        if(cat.isDebugEnabled()) {
            HORBServer.setDebug(true);
        }
        // The settings are parsed as integers on every init call, so a non-numeric value throws
        // NumberFormatException. With nothing configured, the server timeout is 20000 ms, the
        // client timeout is 10000 ms and the limit is 10 threads.
        HORBServer.setServerTimeout(Integer.parseInt(FCHMIConfig.getProperty("timeout.horb.server", "20000")));
        HORBServer.setClientTimeout(Integer.parseInt(FCHMIConfig.getProperty("timeout.horb.client", "10000")));
        HORBServer.setMaxThread(Integer.parseInt(FCHMIConfig.getProperty("thread.horb", "10")));
        // The server is built only once. The protocol defaults to horb, and the HTTP host is set
        // before the server is constructed.
        if(server == null) {
            try {
                if(protocol == null) {
                    protocol = "horb";
                }
                if(serverHost!=null)
                {
                	setHTTPServerHost(serverHost);
                }
                server = new HORBServer(port, null, protocol);
            } catch (HORBException e) {
                cat.error("orb exception", e);
                throw new ORBException(e);
            }
        }
    }

    public void dispose() {
        Registry.dispose();
        HORBTransport.dispose();
        HORBServer.cleanUp();
        // Clearing the reference lets a later init start a fresh server.
        server = null;
    }

    public synchronized void start() {
    }

    public synchronized void stop() {
    }

    public boolean equals(Object client) {
        if(client == null) {
            return false;
        }
        if(!client.getClass().getName().equals(getClass().getName())) {
            return false;
        }
        // Compares resolved IPs and configured ports, not bound ports. hashCode uses the same
        // port, so equal clients hash alike.
        if(((Client)client).getHostIP().equals(getHostIP()) && ((Client)client).port == port) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return port;
    }

    public String toString() {
        return getProtocol() + "://" + getHostAddress() + ":" + (new Integer(getPort())).toString();
    }

}
