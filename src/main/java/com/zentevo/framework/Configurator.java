/*
 * Holds a service's configuration as tagged entries in a MultiData, with the tag names and the plc
 * extension as constants. The three-argument constructor fills both the public fields and the
 * matching NAME, extension and type entries. save writes the entries as XML through the converter
 * factory, and serialization defers to MultiData under the object's lock.
 */
package com.zentevo.framework;

import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.data.MultiData;
import com.zentevo.ui.xml.IXMLConverter;
import com.zentevo.ui.xml.XMLConverterFactory;

import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Category;

public class Configurator extends MultiData implements IMultiData, IData, Externalizable {
    private static final Category cat = Category.getInstance(Configurator.class.getName());
    
    public static String PUBLISH_PROPERTY = "PUBLISH_PROPERTY";
    
    public static final String NAME_TAG = "NAME"; // Service name
    public static final String AUTOACTIVABLE_TAG = "AUTOACTIVABLE";
    public static final String ARCHIVE_TAG = "archive"; // Location of the construction archive (jar)
    public static final String TYPE_TAG = "type"; // Type of service
    public static final String EXTENSION_TAG = "extension"; // Extension of the file containing the service
    public static final String CLASS_NAME = "class_name"; // Name of construction class
    public static final String RATE_TAG = "RATE"; // Execution period
    public static final String COMMENT_TAG = "COMMENT"; // Service comment
    public static final String VARIABLE_TAG = "VARIABLE"; // variable
    public static final String VARIABLE_TYPE_TAG = "TYPE"; // type of variable
    public static final String SYMBOL_TAG = "Symbol"; // Symbol of variable
    
    public static final String PLC_EXTENSION = "plc";

    public String name;
    public String extension;
    public String type;

    public Configurator() {
        super();
    }

    /**
     * extension must be non-null because equals is called on it. A plc extension overrides the
     * given type, so ("Pump", "valve", "plc") stores type "plc".
     */
    public Configurator(String name, String type, String extension) {
        super();
        if (extension.equals(Configurator.PLC_EXTENSION))
            this.type = Configurator.PLC_EXTENSION;
        else
            this.type = type;
        this.name = name;
        this.extension = extension;
        setString(NAME_TAG, name);
        setString(EXTENSION_TAG, extension);
        setString(TYPE_TAG, this.type);
    }

    public Configurator(Configurator cfg) {
        // Only MultiData's copy constructor runs; the public fields name, extension and type are
        // not assigned.
        super(cfg);
    }

    public Object copy() {
        return new Configurator(this);
    }

    public Object clone() {
        return copy();
    }

    /**
     * Failures, from the converter lookup to the write, are logged and swallowed, so callers get
     * no signal; an existing file at filePath is overwritten.
     */
    public void save(String filePath) {
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            IXMLConverter conv = XMLConverterFactory.getImpl("com.zentevo.ui.xml.XMLConverter");
            out = new FileOutputStream(file);
            conv.writeConfiguratorToStream(this, out);
            out.close();
        } catch (Exception ex) {
            cat.error("Error saving configurator", ex);
        } finally {
            // Closing again after the close above has no effect; this close releases the file when
            // the write fails first.
            try { if (out != null) out.close(); } catch (IOException ex) {}
        }
    }


     synchronized public void readExternal(ObjectInput in) throws IOException {
        super.readExternal(in);
    }

     synchronized public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
    }
}
