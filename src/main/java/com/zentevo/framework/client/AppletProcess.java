/*
 * A client process started from an applet, which reaches the server it was loaded from over HTTP.
 * The applet constructor takes host and port from the applet's document base. The second
 * constructor passes true to ClientProcess so the local configuration files are skipped, then
 * loads logging and the configuration from that server. Lifecycle steps are inherited from
 * ClientProcess unchanged.
 */
package com.zentevo.framework.client;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

import java.applet.Applet;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

public final class AppletProcess extends ClientProcess {
    public static String NAME = "appletprocess.pcx";
    public static String TOPIC = "process.appletprocess";

    // ---------------------------------------------------------------------------
    /**
     * make an AppletProcess
     * 
     * @param applet
     *                applet that is running in the page
     * @exception InstantiationException
     * @exception TechnicalException
     * @exception OperatingModeException
     */
    public AppletProcess(Applet applet) throws InstantiationException,
            TechnicalException, OperatingModeException {
        // Uses the document base's host and port, so the applet talks back to the server that
        // served its page.
        this(applet.getDocumentBase().getHost(),
                new Integer(applet.getDocumentBase().getPort()));
    }

    public AppletProcess(String serverHost, Integer port)
            throws InstantiationException {
        // the configuration is not read from the local master configuration
        // file but fetched from the server
        super(serverHost, true);

        // Any failure in fetching or applying either file is only printed to standard output, and
        // the object is still built with whatever configuration was loaded before the failure.
        try {
            // configure logging for applet process
            URL loggingUrl = new URL("http://" + serverHost + ":" + port
                    + "/loggingapplet.properties");
            PropertyConfigurator.configure(loggingUrl);

            URL configUrl = new URL("http://" + serverHost + ":" + port
                    + "/factorycast.properties");
            FCHMIConfig.configure(configUrl);
            // Stores the host under the same key that ClientProcess sets on its non-applet path.
            FCHMIConfig.setProperty("server.host", serverHost);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    public String getName() {
        return NAME;
    }

    public String getTopic() {
        return TOPIC;
    }

    protected void doInit() throws TechnicalException, OperatingModeException {
        super.doInit();
    }
    // ---------------------------------------------------------------------------
}
