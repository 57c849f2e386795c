package com.zentevo.framework.server;

import com.zentevo.container.server.Factory;
import com.zentevo.container.server.ServerContainer;
import com.zentevo.directory.Finder;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.State;
import com.zentevo.orb.IServer;
import com.zentevo.orb.Registry;
import com.zentevo.orb.Server;
import com.zentevo.orb.space.Topic;
import com.zentevo.util.Jni;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 * ServerProcess class.
 */
public class ServerProcess extends TFProcess {
    private static final Category cat = Category.getInstance(ServerProcess.class.getName());
    public static String NAME = "serverprocess.pcx";
    public static String TOPIC = "process.serverprocess";

    private String path = null;
    private HashSet servicesSet = new HashSet(13);

    //keep list of service which failed to start (if they throw an exception)
    private HashSet servicesRemaining = new HashSet(13);

    //flag to stop the flashing led if some PLCs are not ready
    private boolean isAllServicesInit = true;

    //flag is used to log error only first time not otherwise
    private boolean FirstStartTry = true;

    /**
     * ServerProcess constructor
     */
    public ServerProcess() throws InstantiationException {
        if (Jni.getInstance().isETGModule()) {
            cat.info("Ushiwaka Module");
            FCHMIConfig.setProperty("hardware", "ETG");
        }
        // The LED is set when the process is built, and later calls in init and main change it.
        Jni.getInstance().ledFlashingErr(1);
    }

    /**
     * ServerProcess constructor Load a Process with the specific path.
     *
     * @param path : the services root directory; if null, the current directory is used
     */
    public ServerProcess(String path) throws InstantiationException {
        this();
        this.path = path;
    }

    /**
     * Get method : return the prefix (the path) of a process.
     *
     * @return String : the prefix
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the ORB server.
     */
    public IServer getORBServer() {
        return (IServer) orb;
    }

    /**
     * Get the ServerContainer factory.
     */
    public Factory getFactory() {
        return ((ServerContainer) getContainer()).getFactory();
    }

    /**
     * Get the current process.
     */
    public static final ServerProcess getServerProcess() {
        return (ServerProcess) getProcess();
    }

    /**
     * (Non Javadoc)
     * Init the current ServerProcess.
     *
     * @see TFProcess.init
     */

    protected void doInit() throws TechnicalException, OperatingModeException {
        cat.debug("Initializing");
        // The error LED blinks during init until main clears it once all services have started.
        Jni.getInstance().ledBlinkingErr();

        // Use properties
        try {
            String port_str = FCHMIConfig.getProperty("server.port");
            int port;

            if (port_str == null) {
                port = DEFAULT_ORB_PORT;
            }
            else {
                // A non-numeric port throws, and the catch at the end logs it. Everything after
                // this point in init is then skipped, including service loading.
                port = Integer.parseInt(port_str);
            }

            String dnsAddressStr = FCHMIConfig.getProperty("fchmi.useDNS");

            //Initialize the ORB
            if (orb == null) {
                // The ORB and container are created only when they are still null, so instances
                // set beforehand are kept.
                orb = new Server();
            }
            //Initialize the ORB and set the server port
            orb.setPort(port);

            //reverse dns enabled?
            if ((dnsAddressStr != null) && Boolean.valueOf(dnsAddressStr).booleanValue()) {
                orb.setDNSAddressing(new Boolean(true));
            }
            else {
                orb.setDNSAddressing(new Boolean(false));
            }

            //Initialize the Container
            if (container == null) {
                container = new ServerContainer();
            }

            //Initialize the current object
            super.doInit();

            //Initialize the Directory
            finder = new Finder(getORB().getHostIP(), getORB().getPort());

            FCHMIConfig.setProperty("server.host", getORB().getHostIP());
            FCHMIConfig.putIpAddressForApplet(getORB().getHostIP());

            //Activate Services
            cat.info("ServerProcess launched in Simulation using '" + path + "' as services root");
            // A null path makes loadServices scan the current directory.
            loadServices(path);

            cat.debug("Initialization done");
        }
        catch (Exception e) {
            cat.error("Exception : " + e.toString(), e);
        }

    }

    /**
     * (Non Javadoc)
     * Destroy properly the Process.
     *
     * @see TFProcess.dispose
     */

    protected void doDispose() throws TechnicalException, OperatingModeException {
        cat.debug("Disposing");

        try {
            //Disposing the Process
            super.doDispose();

            cat.debug("Disposing done");
        }
        catch (Exception e) {
            cat.error("Exception : " + e.toString(), e);
        }

    }

    /**
     * (Non Javadoc)
     *
     * @see TFProcess.doStart
     */
    protected void doStart() throws OperatingModeException, TechnicalException {
        cat.debug(" doStart()");

        //	 Start the orb server and container
        super.doStart();
        cat.debug(" doStart() done");

        //Start all services
        startServices();
    }

    /**
     * (Non Javadoc)
     *
     * @see TFProcess.doStop()
     */
    protected void doStop() throws TechnicalException, OperatingModeException {
        cat.debug("Stopping");

        // Stop the orb server, and Container
        super.doStop();
        cat.debug("Stopping done");
    }

    /**
     * Returns true if it's a Design Process
     */
    public boolean isDesignTime() {
        return false;
    }

    /**
     * Returns true if it's an Server Process.
     * @return boolean : true as the opposite of isDesignTime()
     */
    public boolean isServer() {
        return true;
    }

    /*
     * methode pour forcer l'activation des services
     */

    public void activate() {
        Registry.activation((ServerContainer) container);
    }

    /**
     * The service joins the retry pool, which becomes servicesSet for the next pass in main.
     */
    public void addServiceToRestart(Object s) {
        servicesRemaining.add(s);
    }

    /**
     * Loads the services instances found under the services root directory.
     * A "Services" directory is scanned recursively; in every other sub directory (except wwwroot, Website, rdt and
     * gdt) each file having an extension, other than a jar, is created as a service.
     *
     * @param servicesRoot : the services root path
     * @return handlers (the loaded services)
     */
    public Set loadServices(String servicesRoot) {
        String list[];
        Configurator cfg;

        File file;
        if (null == servicesRoot) {
            file = new File(".");
        }
        else {
            cat.info("ServerProcess launched in Simulation using '" + servicesRoot + "' as services root");
            file = new File(servicesRoot);
        }

        if (cat.isDebugEnabled()) {
            cat.debug(" home file is : " + file.getAbsolutePath());
        }
        // The root must be a readable directory. Otherwise list() returns null and the length
        // access below throws.
        list = file.list();
        if (cat.isInfoEnabled()) {
            cat.info("Nb of files detected under " + servicesRoot + ": " + list.length);
        }

        for (int i = 0; i < list.length; i++) {
            File detectFile = new File(file, list[i]);

            if (cat.isInfoEnabled()) {
                cat.info(" Analyze of '" + detectFile.getName() + "' directory=" + detectFile.isDirectory());
            }
            if (detectFile.isDirectory() && list[i].equals("Services")) {
                // A nested "Services" directory is scanned with the same rules, and activate() is
                // called again at the end of that call.
                loadServices(new StringBuffer().append(file).append(File.separator).append(list[i]).toString());
            }
            else if (detectFile.isDirectory() && !list[i].equals("wwwroot") && !list[i].equals("Website") &&
                  !list[i].equals("rdt") && !list[i].equals("gdt")) { //don't recurse
                // into web and rdt/gdt folders
                String filesList[] = detectFile.list();
                if (cat.isInfoEnabled()) {
                    cat.info(" Nb of files detected under '" + detectFile.getName() + "' :" + filesList.length);
                }
                for (int k = 0; k < filesList.length; k++) {
                    // Any name containing a dot that is not a jar is a candidate. For example,
                    // "Pump.plc" is taken, while "lib.jar" and "README" are skipped. Files are
                    // only read one directory level deep.
                    if ((filesList[k].indexOf('.') != -1) && (!filesList[k].endsWith(".jar"))) {
                        String serviceTopic =
                              new StringBuffer().append(detectFile).append(File.separator).append(filesList[k]).toString();

                        // A file for which the container returns no configuration is skipped
                        // without any log entry.
                        if ((cfg =
                              ((ServerContainer) TFProcess.getProcess().getContainer()).getConfig(serviceTopic)) !=
                              null) {
                            cfg.setString("NAME", Topic.typeOf(filesList[k]));
                            cfg.setString("extension", Topic.nameOf(filesList[k]));

                            if (cat.isInfoEnabled()) {
                                cat.info("CREATION of the Service :" + Topic.typeOf(serviceTopic));
                            }

                            //Create the service
                            IHandler hdl = null;
                            try {
                                hdl = getFactory().createService(cfg, false);
                            }
                            catch (Exception e) {
                                // A creation failure only clears the flag, which stops main from
                                // clearing the error LED. The service itself is not retried.
                                isAllServicesInit = false;
                                //exception can be ignored
                            }

                            if (hdl != null) {
                                cat.debug("The new Service is added to the list of services to init and to start");
                                // Handlers collect in one set across the recursive calls. A
                                // handler equal to one already in the set is stored once.
                                servicesSet.add(hdl);
                            }
                        }
                    }
                }
            }
        }

        //Activate servers
        activate();

        return servicesSet;
    }

    /**
     * Start all services
     */
    public void startServices() {
        IHandler s;

        if (cat.isInfoEnabled()) {
            cat.info("The list of Service(s) contains " + servicesSet.size() + " element(s)");
        }
        // Both init and start run in two phases: PLC/DVC services first, then all the others.
        // Within a phase, the order follows HashSet iteration and is unspecified.
        Iterator it = servicesSet.iterator();
        // Init PLC and DVC services before the others, then start them in the same order.

        //Init PLC and DVC sevices before others
        while (it.hasNext()) {
            s = (IHandler) it.next();
            try {
                // A missing extension throws here, and the service is moved to the retry pool like
                // any other failure.
                String ext = (String) s.getObject("extension");
                if (ext.equals("plc") || ext.equals("dvc")) {
                    if (cat.isInfoEnabled()) {
                        cat.info("GOING TO init Service :" + s.getConfig().getString("NAME"));
                    }
                    s.init();

                    //manage init failure
                    if (!s.getState().isInitialized()) {
                        //remove from tested set
                        it.remove();

                        //put it into the remaining pool
                        servicesRemaining.add(s);
                    }

                    if (cat.isInfoEnabled()) {
                        cat.info("INIT DONE for Service :" + s.getConfig().getString("NAME"));
                    }
                }
            }
            catch (Exception ex) {
                cat.error("Error starting services", ex);

                //put invalid service in the remaining pool
                servicesRemaining.add(s);
                it.remove();
            }
        }

        //Init other than PLC sevices
        it = servicesSet.iterator();
        while (it.hasNext()) {
            s = (IHandler) it.next();
            try {
                String ext = (String) s.getObject("extension");
                if (!ext.equals("plc") && !ext.equals("dvc")) {
                    if (cat.isInfoEnabled()) {
                        cat.info("GOING TO init Service :" + s.getConfig().getString("NAME"));
                    }
                    s.init();

                    //manage init failure
                    if (!s.getState().isInitialized()) {
                        //remove from tested set
                        it.remove();

                        //put it into the remaining pool
                        servicesRemaining.add(s);
                    }

                    if (cat.isInfoEnabled()) {
                        cat.info("INIT DONE for Service :" + s.getConfig().getString("NAME"));
                    }
                }
            }
            catch (Exception ex) {
                cat.error("Error starting services", ex);
                //put invalid service in the remaining pool
                servicesRemaining.add(s);
                it.remove();
            }
        }

        if (cat.isDebugEnabled()) {
            cat.debug("ServerProcess:startServices() Thread count=" + Thread.activeCount());
        }

        //start PLC and DVC services
        it = servicesSet.iterator();
        while (it.hasNext()) {
            s = (IHandler) it.next();
            //do not start services that are not auto load
            if (!FCHMIConfig.isAutoLoad(s.getTopic())) {
                continue;
            }
            try {
                String ext = (String) s.getObject("extension");
                if (!ext.equals("plc") && !ext.equals("dvc")) {
                    continue;
                }

                if (cat.isInfoEnabled()) {
                    cat.info("GOING TO START Service :" + s.getConfig().getString("NAME"));
                }
                if (cat.isDebugEnabled()) {
                    cat.debug("ServerProcess:startServices() Thread count=" + Thread.activeCount());
                }
                s.start();

                //manage start failure
                if (!s.getState().isStarted()) {
                    //put it into the remaining pool
                    servicesRemaining.add(s);
                }

                if (cat.isDebugEnabled()) {
                    cat.debug("ServerProcess:startServices() Thread count=" + Thread.activeCount());
                }
                if (cat.isInfoEnabled()) {
                    cat.info("START DONE for Service :" + s.getConfig().getString("NAME"));
                }
            }
            catch (Exception ex) {
                // Only the first pass logs start failures as errors. Retries log them at info
                // level so the log does not fill up.
                if (FirstStartTry) {
                    cat.error("Error in starting non plc services", ex);
                }
                else {
                    cat.info("Error in starting non plc services", ex);
                }

                //put it into the remaining pool for a later retry
                servicesRemaining.add(s);
            }
        }

        //start other services, except PLC/DVC.
        it = servicesSet.iterator();
        while (it.hasNext()) {
            s = (IHandler) it.next();
            //do not start services that are not auto load
            if (!FCHMIConfig.isAutoLoad(s.getTopic())) {
                continue;
            }
            try {
                //PLC and DVC services were started above
                String ext = (String) s.getObject("extension");
                if (!ext.equals("plc") && !ext.equals("dvc")) {
                    if (cat.isInfoEnabled()) {
                        cat.info("GOING TO START Service :" + s.getConfig().getString("NAME"));
                    }
                    if (cat.isInfoEnabled()) {
                        cat.debug("ServerProcess:startServices() Thread count=" + Thread.activeCount());
                    }
                    // Here only an exception queues a retry, because the started state is not
                    // checked for these services.
                    s.start();
                    if (cat.isInfoEnabled()) {
                        cat.debug("ServerProcess:startServices() Thread count=" + Thread.activeCount());
                    }
                    if (cat.isInfoEnabled()) {
                        cat.info("START DONE for Service :" + s.getConfig().getString("NAME"));
                    }
                }
            }
            catch (Exception ex) {
                cat.error("Error in starting plc services", ex);

                //put it into the remaining pool for a later retry
                servicesRemaining.add(s);
            }
        }
    }

    /**
     * @return Server Process Name
     */
    public String getName() {
        return NAME;
    }

    /**
     * @return Server Process Topic
     */
    public String getTopic() {
        return TOPIC;
    }

    /**
     * Main method.
     */
    public static void main(String[] args) {
        long fm = Runtime.getRuntime().freeMemory();
        ServerProcess proc = null;

        try {
            //rotate the log file
            File fileLog1 = new File("log.out.1");
            // Only one earlier copy of each log file is kept. The result of rename and delete is
            // ignored, so a failed rename leaves the old file in place.
            if (fileLog1.exists()) {
                fileLog1.delete();
            }
            File fileLog = new File("log.out");
            if (fileLog.exists()) {
                fileLog.renameTo(fileLog1);
            }
            //and rotate the logging file
            File fileLog2 = new File("logging.out.1");
            if (fileLog2.exists()) {
                fileLog2.delete();
            }
            File fileLog3 = new File("logging.out");
            if (fileLog3.exists()) {
                fileLog3.renameTo(fileLog2);
            }
        }
        catch (Exception e) {
            System.out.println("Error renaming log.out file" + e);
        }

        try {
            PropertyConfigurator.configure("logserver.properties");

            FCHMIConfig.configure("factorycast.properties");

            if (args != null && args.length > 0) {
                proc = new ServerProcess(args[0]);

                new Thread(new Runnable() {
                    public void run() {
                        // a connection on the loopback port 6666 terminates the process
                        try {
                            // This is a loopback-only socket, opened only when a services path is
                            // given. The first accepted connection ends the JVM. System.exit does
                            // not run the finally block of main, so proc.stop() is skipped on this
                            // path.
                            new ServerSocket(6666, 0, InetAddress.getByName(null)).accept();
                        }
                        catch (Exception e) {
                            // no shutdown port: the process goes on without it
                            return;
                        }

                        System.exit(0);
                    }
                }, "Finisher").start();
            }
            else {
                proc = new ServerProcess();
            }

            proc.init();

            //Initialize retry number and retry period in seconds from the properties file
            String retry = FCHMIConfig.getProperty("retry.services.numbers");
            String retry_period = FCHMIConfig.getProperty("retry.services.frequency");

            int retryNumber = 1;
            long retryPeriod = 10;
            if (retry != null) {
                retryNumber = Integer.parseInt(retry);
            }
            if (retry_period != null) {
                retryPeriod = Long.parseLong(retry_period);
            }

            // With the defaults (1 pass, 10 s), start() runs once and is followed by a 10000 ms
            // sleep. With retry.services.numbers=3 there are at most three passes and 30 s of
            // sleeping. A value of 0 means start() is never called. A non-numeric value throws,
            // and the catch below ends main.
            for (int i = 0; i < retryNumber; i++) {
                //recycle until all services have been started once
                if (i > 0 && proc.servicesSet.isEmpty()) {
                    break;
                }
                //restart the process to start the services that have not yet been started
                if (proc.getState().isStarted()) {
                    // The process state is set back to READY before each start() call after the
                    // first, so the same process can be started again.
                    proc.getState().setValue(State.READY);
                }

                proc.start();
                // From now on, start failures are logged at info level.
                proc.FirstStartTry = false;

                try {
                    //if servicesRemaining empty and isAllServicesInit is true
                    if (proc.servicesRemaining.isEmpty()
                        && proc.isAllServicesInit) {

                        // The error LED is cleared only if no service failed in this pass and no
                        // service failed to be created in loadServices.
                        Jni.getInstance().ledResetErr();
                    }

                    //retry period is given in seconds
                    Thread.sleep(retryPeriod * 1000);
                }
                catch (Exception e) {
                }

                // Only the services that failed in this pass are kept for the next one, so each
                // later start() call retries just those. A fresh set is built for the failures of
                // that next pass.
                proc.servicesSet = proc.servicesRemaining;
                proc.servicesRemaining = new HashSet(13);
            }

            long fm2 = Runtime.getRuntime().freeMemory();
            if (cat.isInfoEnabled()) {
                cat.info("Initial memory: " + fm);
                cat.info("After framework initialization: " + fm2);
            }

            // This loop never ends normally, and wait() releases the monitor between checks. The
            // finally block runs only if an exception or error escapes.
            synchronized (proc)
            {
                // The key list is read once, so objects registered in the finder after this point
                // are never checked.
                String[] keys = TFProcess.getProcess().getFinder().getObjects();
                while (true)
                {
                    boolean errOn = false;
                    // The scan stops at the first object whose state holds an error.
                    for (int i = 0; (i < keys.length && !errOn); i++) {
                        if (keys[i] != null && TFProcess.getProcess().getFinder().getObject(keys[i]) != null &&
                            TFProcess.getProcess().getFinder().getObject(keys[i]).getState().
                            getError() != null) {
                            errOn = true;
                        }
                    }
                    if (errOn)
                    {
                        //Flashing for err;
                        Jni.getInstance().ledBlinkingErr();
                    }
                    else {
                        //Reset
                        Jni.getInstance().ledResetErr();
                    }
                    // check the error state again every 5 seconds
                    proc.wait(5000);
                }
            }
        }
        catch (Exception e) {
            cat.error("Exception occurred in ServerProcess:main()", e);
        }
        catch (Throwable e) {
            cat.error("Throwable! message=" + e.getMessage() + " class=" + e.getClass() + " freemem=" +
                  Runtime.getRuntime().freeMemory() + " nb of thread=" + Thread.activeCount(), e);
        }
        finally {
            cat.info("Server process shutdown");
            try {
                proc.stop();
            }
            catch (Exception e) {
                cat.error(e.getMessage(), e);
            }
        }
    }
}
