/*
 * Holds a destination as network, station and gate, plus optional two-byte addresses set by
 * setFIPIOLogicalAddress, setFIPIOPhysicalAddress and setNUMModulesAddress, which stay null until
 * called. parse builds one from text of the form network.station, with gate 0.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;

class AddressXWAY {

    static final int MAX_STATION    = 63;
    static final int DEFAULT_STATION= 0;
    static final int DEFAULT_NETWORK=  127;

    int     station;
    int     net;
    int     gate;
    byte[]  numaddress;
    byte[]  fipiophysicaladd;
    byte[]  fipiologicaladd;

    AddressXWAY(int net, int station) {
        this(net, station, 0);
    }

    AddressXWAY(int net, int station, int gate) {
        this.station=station;
        this.net=net;
        this.gate=gate;
        this.numaddress=null;
        this.fipiophysicaladd=null;
        this.fipiologicaladd=null;
    }

    byte[] getFIPIOLogicalAddress() {
        return fipiologicaladd;
    }
    byte[] getFIPIOPhysicalAddress() {
        return fipiophysicaladd;
    }

    int getGate() {
        return gate;
    }
    int getNetwork() {
        return net;
    }
    byte[] getNUMModulesAddress() {
        return numaddress;
    }
    int getStation() {
        return station;
    }

    static AddressXWAY parse(String address) throws DriverException{
            try{
            int index;

            int st, net;

            index = address.indexOf(".");

            // For 2.5, net is 2 and station is 5. Text without a dot makes substring(0, -1) throw
            // StringIndexOutOfBoundsException, which is not converted; only number format failures
            // such as 2.5.1 become BAD_DEST_ADDRESS.
            net   = Integer.parseInt(address.substring(0, index));
            st    = Integer.parseInt(address.substring(index + 1));

            return (new AddressXWAY(net, st ));
        }
        catch(NumberFormatException nfe){
        throw new DriverException(address,DriverException.BAD_DEST_ADDRESS);
        }

    }

    void setFIPIOLogicalAddress(int r1,int m1, byte r2, byte m2) {
        fipiologicaladd = new byte[2];
        // Each byte packs the rack in the high nibble and the module in the low one, so rack 1,
        // module 3 gives 19; values over 15 overlap, and the cast keeps only the low 8 bits.
        fipiologicaladd[0] = (byte)((r1*16) + m1);
        fipiologicaladd[1] = (byte)((r2*16) + m2);
    }
    void setFIPIOPhysicalAddress(int r1, int m1, byte r2, byte m2) {
        fipiophysicaladd = new byte[2];
        fipiophysicaladd[0] =(byte) ((r1*16) + m1);
        fipiophysicaladd[1] = (byte)((r2*16) + m2);
    }
    void setNUMModulesAddress(byte rack, byte module, int ch) {
        numaddress = new byte[2];
        numaddress[0] = (byte)((rack*16) + module);
        numaddress[1] = (byte)ch;
    }
}
