/*
 * A Configurator that also carries a sequence name, kept through copying and written ahead of the
 * inherited entries in Externalizable serialization.
 */
package com.zentevo.framework;

import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SequencedConfigurator extends Configurator implements IMultiData, IData, Externalizable {
    private String mySequenceName = null;

    public SequencedConfigurator() {
        super();
    }
    

    public SequencedConfigurator(String sequenceName) {
        super();
        mySequenceName = sequenceName;
    }
    
    public SequencedConfigurator(SequencedConfigurator cfg) {
        super(cfg);
        mySequenceName = cfg.mySequenceName;
    }

    public String getSequenceName() {
        return mySequenceName;
    }

    public void setSequenceName(String newSequenceName) {
        mySequenceName = newSequenceName;
    }
    
    public Object copy() {
        return new SequencedConfigurator(this);
    }

    public Object clone() {
        return copy();
    }

  synchronized public void readExternal(ObjectInput in) throws IOException {
    // Must mirror writeExternal: first a presence flag, then the name only when the flag is true,
    // then the Configurator data.
    mySequenceName = in.readBoolean() ? in.readUTF() : null;
    super.readExternal(in);
  }

  synchronized public void writeExternal(ObjectOutput out) throws IOException {
    // writeUTF cannot encode null, so the flag records whether a name follows; null round-trips as
    // false with no string.
    out.writeBoolean(mySequenceName != null);
    if (mySequenceName != null) out.writeUTF(mySequenceName);
    super.writeExternal(out);
  }

}
