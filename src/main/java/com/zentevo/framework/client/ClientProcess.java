/*
 * A factory process on the client side that connects to a remote server. The constructors load
 * logging and configuration from local files and record the server host; the applet path leaves
 * that to the subclass. The init, start, stop and dispose steps run only when this object is the
 * current TFProcess. Init creates the ORB and container before the base init and the Finder after
 * it. Start connects the channel to the server after the base start. Stop disconnects the channel
 * first, and dispose releases the Finder first and the ORB and container last, the reverse of
 * init.
 */
package com.zentevo.framework.client;

import com.zentevo.container.Container;
import com.zentevo.directory.Finder;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.Client;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

// ---------------------------------------------------------------------------
/**
 * The client process of a factory; the server host is stored under the
 * "server.host" key of the configuration
 * 
 */

public class ClientProcess extends TFProcess {

    /**
     * logger.
     */
    private static final Category cat = Category
            .getInstance(ClientProcess.class.getName());
    public static String NAME = "clientprocess.pcx";
    public static String TOPIC = "process.clientprocess";

    /**
     * for other subclasses
     * 
     * @exception InstantiationException
     */
    protected ClientProcess() throws InstantiationException {
        // Loads no logging or configuration; subclasses using this constructor must set them up.
        super();
    }

    // ---------------------------------------------------------------------------
    /**
     * make a client process connecting to the given server host
     * 
     * @exception InstantiationException
     */
    public ClientProcess(String serverHost) throws InstantiationException {
        this(serverHost, false);
    }

    public ClientProcess(String serverHost, boolean isApplet)
            throws InstantiationException {
        super();
        try {
            // Applet processes skip this because the subclass fetches both files from the server
            // instead.
            if (!isApplet) {
                PropertyConfigurator.configure("logclient.properties");

                FCHMIConfig.configure("factorycast.properties");
                FCHMIConfig.setProperty("server.host", serverHost);
            }
        } catch (Exception ex) {
            cat.error("Error on ClientProcess constructor", ex);
            // Any configuration error aborts construction, keeping only the original exception's
            // text as the message.
            throw new InstantiationException(ex.toString());
        }

    }
    // ---------------------------------------------------------------------------
    /**
     * do the init
     * 
     * @exception TechnicalException
     */
    protected void doInit() throws TechnicalException, OperatingModeException {
        // Every lifecycle method starts with this guard, so a process that is not the current one
        // does nothing.
        if (TFProcess.getProcess() != this) {
            return;
        }
        // Create the ORB
        if (orb == null) {
            orb = new Client(getServerHost());
        }
        // Create the container
        if (container == null) {
            container = new Container();
        }
        super.doInit();
        // Needs "server.port" in the configuration; if it is missing or not a number,
        // Integer.parseInt throws NumberFormatException after the base init has already run.
        finder = new Finder(getServerHost(), Integer.parseInt(FCHMIConfig
                .getProperty("server.port")));
    }

    // ---------------------------------------------------------------------------
    /**
     * undo init
     */
    protected void doDispose() throws TechnicalException, OperatingModeException {
        if (TFProcess.getProcess() != this) {
            return;
        }
        // Teardown runs in the reverse order of doInit: the Finder before the base dispose, the
        // ORB and container after it.
        finder = null;
        super.doDispose();
        orb = null;
        container = null;
    }

    // ---------------------------------------------------------------------------
    /**
     * do the start and connect to the server
     * 
     * @exception TechnicalException
     */
    protected void doStart() throws TechnicalException, OperatingModeException {
        if (TFProcess.getProcess() != this) {
            return;
        }
        // The base start runs before connecting, so the channel it provides exists by the time
        // connectToServer is called.
        super.doStart();

        String serverHost = getServerHost();
        int serverPort = getServerPort();

        // connect client to server
        if (getChannel().connectToServer(serverHost, serverPort) == null) {
            // A null result from connectToServer is the only failure signal checked here, and it
            // stops the start.
            throw new TechnicalException("Server " + serverHost + ":"
                    + serverPort + " not found");
        }
    }

    // ---------------------------------------------------------------------------
    /**
     * stop the client sockets
     */
    protected void doStop() throws TechnicalException, OperatingModeException {
        if (TFProcess.getProcess() != this) {
            return;
        }
        // The connections to the server are closed before the base stop runs.
        getChannel().disconnectNeighbors();
        super.doStop();
    }

    // ---------------------------------------------------------------------------
    public boolean isDesignTime() {
        return false;
    }

    public boolean isServer() {
        return false;
    }

    public String getName() {
        return NAME;
    }

    public String getTopic() {
        return TOPIC;
    }

    // ---------------------------------------------------------------------------
    /**
     * test the class (start and stop a client process on localhost)
     * 
     * @param args
     *                not used
     */
    public static void main(String[] args) throws InstantiationException,
            OperatingModeException, TechnicalException {
        try {
            ClientProcess factory;
            // create a client factory and start it
            factory = new ClientProcess("localhost");

            // Runs start, stop and dispose in the order the lifecycle expects; any exception is
            // printed rather than thrown.
            factory.start();
            factory.stop();
            factory.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
