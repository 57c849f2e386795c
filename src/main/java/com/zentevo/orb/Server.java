/*
 * Sets up this process's HORB server. init copies timeouts, thread limits and priority from
 * FCHMIConfig (with defaults) into HORBServer, creates the server on the inherited port and
 * protocol, and then registers itself as IServer under the name "1000". getClassName and
 * getObjects answer remote queries through Registry.
 */
package com.zentevo.orb;

import com.zentevo.framework.FCHMIConfig;
import com.zentevo.util.Jni;

import horb.orb.HORBServer;

import org.apache.log4j.Category;

public class Server extends Client implements IServer {

    public static final String ORB_SERVER = "1000";

    private static final Category cat = Category.getInstance(Server.class.getName());


    public void init() throws ORBException {

        // The static settings must be set before the HORBServer is constructed below.
        if (cat.isDebugEnabled()) HORBServer.setDebug(true);
        HORBServer.setIsETG(Jni.getInstance().isETGModule());
        HORBServer.setServerTimeout(Integer.parseInt(FCHMIConfig.getProperty("timeout.horb.server", "20000")));
        HORBServer.setClientTimeout(Integer.parseInt(FCHMIConfig.getProperty("timeout.horb.client", "10000")));
        HORBServer.setMaxThread(Integer.parseInt(FCHMIConfig.getProperty("thread.horb", "10")));
        server = new HORBServer(port, "FCHMI", protocol, true, Integer.parseInt(FCHMIConfig.getProperty("thread.remotepropagate.priority", "6")));

        try {
            final String className = IServer.class.getName();
            // Remote clients find this server under ORB_SERVER. Any registration failure is
            // wrapped in ORBException.
            Registry.register(className, this, ORB_SERVER);
        } catch (Exception e) {
            cat.error("registration exception", e);
            throw new ORBException(e);
        }
    }

    public String getClassName(String topic) {
        // Registry.getObject may activate the object on demand; null means no object exists and
        // activation did not produce one.
        Object o = Registry.getObject(topic);
        if (o == null) {
            cat.info("object not found with memento" + topic);
            return null;
        }
        return o.getClass().getName();
    }

    public String[] getObjects() {
        return Registry.getObjects();
    }
}
