package com.zentevo.framework.server;

import com.zentevo.data.IData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.FCHMIConfig;
import com.zentevo.framework.IHandler;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.operatingmode.SimpleStatefulObject;

import java.util.Map;

import org.apache.log4j.Category;

/**
 * base class of all modules / device / datasources / handlers<br>
 * delegating to its service
 * 
 */
public class Handler extends SimpleStatefulObject implements IHandler {

    /**
     * logger.
     */
    private static final Category cat = Category
            .getInstance(Handler.class.getName());
    /**
     * Fixed so serialized handlers stay compatible across builds.
     */
    private static final long serialVersionUID = 10000L;

    /**
     * Not serialized; after deserialization it is null until setService is called.
     */
    protected transient IService service;

    /** the file of the service of the handler */
    private transient String nameWithExtension = null;

    /** the topic of the handler */
    private transient String topic = null;

    /**
     * Leaves service null; name, topic, equality and every delegating accessor need a service set
     * first.
     */
    public Handler() {
    }

    protected Handler(IService service) {
        this.service = service;
        // The service is bound back to this handler.
        service.resolve(this);
    }

    public synchronized void start() throws TechnicalException,
            OperatingModeException {
        super.start();

        // A started handler is marked for auto-load under its topic; the flag is only written when
        // not already set.
        if (!FCHMIConfig.isAutoLoad(getTopic())) {
            FCHMIConfig.setAutoLoad(getTopic(), true);
        }
    }

    public synchronized void stop() throws TechnicalException,
            OperatingModeException {
        super.stop();
    }

    // ---------------------------------------------------------------------------
    /**
     * @return the IHandler that is the context of the execution
     * @see com.zentevo.framework.IHandler#getContext
     */
    public final IHandler getContext() {
        return this;
    }

    // ---------------------------------------------------------------------------
    /**
     * get the extended name of the handler
     * 
     * @return the extended name of the handler
     */
    public final String getName() {
        // Built once and cached, e.g. NAME "pump" and extension "pcx" give "pump.pcx"; setConfig
        // clears the cache.
        if (nameWithExtension == null) {
            nameWithExtension = (String) service.getConfig().getObject("NAME")
                    + "." + (String) service.getConfig().getObject("extension");
        }
        return nameWithExtension;
    }

    // ---------------------------------------------------------------------------
    /**
     * @return the simplified name of the handler
     */
    public String getTopic() {

        // Cached; only the part of NAME before the first dot is kept, e.g. type "device" and NAME
        // "pump.pcx" give "device.pump".
        if (topic == null) {
            String tmpPart = service.getConfig().getString("NAME");
            int extIndex = tmpPart.indexOf(".");
            if (extIndex != -1) {
                tmpPart = tmpPart.substring(0, extIndex);
            }
            topic = service.getConfig().getString("type") + "." + tmpPart;
        }
        return topic;

    }

    // ---------------------------------------------------------------------------
    /**
     * @return the service delegate or null
     */
    public synchronized IService getService() {
        return service;
    }

    // ---------------------------------------------------------------------------
    /**
     * @param service
     *                the service delegate to attach to the handler
     * @param configurator
     *                the configuration to set on the service, or null
     */
    public synchronized void setService(IService service,
            Configurator configurator) throws TechnicalException,
            OperatingModeException {

        this.service = service;

        if (service != null) {
            service.resolve(this);
        }
        if (configurator != null) {
            // The configurator is applied after the service has resolved this handler.
            service.setConfig(configurator);
        }
    }

    // ---------------------------------------------------------------------------
    /**
     * resolve a handler
     * 
     * @param handler
     */
    public void resolve(IHandler handler) {
    }

    public void save() {
        // Saved through the container of the current process.
        TFProcess.getProcess().getContainer().save(this);
    }

    public final boolean isDesignTime() {
        return ServerProcess.getServerProcess().isDesignTime();
    }

    // ---------------------------------------------------------------------------

    /**
     * invoke the init method on the service delegate
     */
    protected final void doInit() throws OperatingModeException,
            TechnicalException {
        // A ClassCastException is ignored; the "Inited" statistic is recorded only when init
        // returns normally.
        try {
            if (service != null) {
                service.init();
                service.addStatistic(1, "State", "Inited");
            }
        } catch (ClassCastException e) {
        } // ignored

    }

    // ---------------------------------------------------------------------------
    /**
     * invoke the dispose method on the service delegate
     */
    protected final void doDispose() throws OperatingModeException,
            TechnicalException {
        try {
            if (service != null) {
                service.dispose();
            }
        } catch (ClassCastException e) {
        } // ignored
    }

    /**
     * Ignored; design time is always taken from the server process.
     */
    public void setDesignTime(boolean desig) {
    }

    // ---------------------------------------------------------------------------
    /**
     * invoke the start method on the service delegate
     */
    protected final void doStart() throws OperatingModeException,
            TechnicalException {
        // Unlike init and dispose there is no null check, so a service must be set; the statistic
        // follows a successful start.
        try {
            service.start();
            service.addStatistic(1, "State", "Started");
        } catch (ClassCastException e) {
        } // ignored
    }

    // ---------------------------------------------------------------------------
    /**
     * let the factory delete the handler
     */
    protected void doRemove() throws TechnicalException, OperatingModeException {
        ((ServerProcess) TFProcess.getProcess()).getFactory().remove(this);
        // Listeners are notified only after the factory has removed the handler.
        modificationNotify();
    }

    // ---------------------------------------------------------------------------
    /**
     * invoke the stop method on the service delegate
     */
    protected final void doStop() throws OperatingModeException,
            TechnicalException {
        try {
            service.stop();
            service.addStatistic(1, "State", "Stopped");
        } catch (ClassCastException e) {
        } // ignored
    }

    protected void modificationNotify() throws TechnicalException {
    }

    // ---------------------------------------------------------------------------
    /**
     * reset the handler
     */
    public synchronized void reset() throws TechnicalException,
            OperatingModeException {
        super.reset();
    }

    // ---------------------------------------------------------------------------
    /**
     * prepare the start of the handler
     */
    protected void preStart() throws TechnicalException, OperatingModeException {
        super.preStart();
    }

    /**
     * Hash and equality depend only on the topic, so two handlers of the same type and base name
     * are equal; the topic can change after setConfig, which moves the hash.
     */
    public int hashCode() {
        return getTopic().hashCode();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Handler)) {
            return false;
        }
        return ((Handler) obj).getTopic().equals(getTopic());
    }

    public Configurator getConfig() {
        return service.getConfig();
    }

    public void setConfig(Configurator config) {
        service.setConfig(config);
        // Cached topic and name are cleared so they are rebuilt from the new configuration.
        topic = null;
        nameWithExtension = null;
    }

    /**
     * This and the following accessors forward to the service and need one to be set.
     */
    public void addStatistic(int value, String name, String title) {
        service.addStatistic(value, name, title);
    }

    public void add(Object name, Object value) {
        service.add(name, value);
    }

    // ---------------------------------------------------------------------------
    /**
     * remove the information of the named Map designated by its name, with the
     * key
     */
    public void remove(Object name, Object key) {
        service.remove(name, key);
    }

    // ---------------------------------------------------------------------------
    /**
     * check if the named Map contains the key
     */
    public boolean contains(Object name, Object key) {
        return service.contains(name, key);
    }

    // ---------------------------------------------------------------------------
    /**
     * get a data from its name
     */
    public Object getObject(Object name) {
        return service.getObject(name);
    }

    // ---------------------------------------------------------------------------
    /**
     * set a data on its name
     */
    public void setObject(Object name, Object value) {
        service.setObject(name, value);
    }

    // ---------------------------------------------------------------------------
    /**
     * set a data on its name & its key
     */
    public void setObject(Object name, Object key, Object value) {
        service.setObject(name, key, value);
    }

    // ---------------------------------------------------------------------------
    /**
     * get an IData from its name
     */
    public IData getData(Object name) {
        return service.getData(name);
    }

    // ---------------------------------------------------------------------------
    /**
     * set an IData on its name
     */
    public void setData(Object name, IData value) {
        service.setData(name, value);
    }

    public String getStringValue(String name) {
        return service.getStringValue(name);
    }

    public IData getDataValue(String name) {
        return service.getDataValue(name);
    }

    public void setStringValue(String name, String value) {
        service.setStringValue(name, value);
    }

    public void setDataValue(String name, IData value) {
        service.setDataValue(name, value);
    }

    public String[] getNamedValues() {
        return service.getNamedValues();
    }

    public Map getMap() {
        return service.getMap();
    }

    public Map getMap(Object name) {
        return service.getMap(name);
    }

}
