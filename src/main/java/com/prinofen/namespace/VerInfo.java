package com.prinofen.namespace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Represents version information about PLC configuration.
 */
public class VerInfo implements Serializable {
    static final long serialVersionUID = 7083793897468646863L;
    private static final int VER_USER = 4;
    private static final int VER_CID = 0;
    private static final int VER_MID = 1;
    private static final int VER_LID = 2;
    private static final int VER_DID = 3;
    private static final int N_VER = 5;
    /**
     * Midnight in the JVM's default time zone, so the offset shows differently in other zones.
     */
    private static final long Jan_1_1984 = new GregorianCalendar(1984, Calendar.JANUARY, 1, 0, 0, 0).getTime().getTime();

    private String value;

    public VerInfo() {
        this.value = new String();
    }

    public VerInfo(String value) {
        this.value = value;
    }

    /**
     * Create a signature given version name and base date
     * and delta, in days, from the base.
     */
    public VerInfo(String version, long baseDate, int delta) {
        // Days become milliseconds in long arithmetic, so large deltas do not overflow int. For
        // example, delta 2 adds 172800000.
        long date = baseDate + delta * (24L * 60L * 60L * 1000L);
        value = version + ":" + Long.toString(date);

    }

    /**
     * Create a signature given version name and string
     */
    public VerInfo(String name, String version) {
        value = name + ":" + version;
    }

    /**
     * Create a Unity signature given version name and digits.
     */
    public VerInfo(String version,
                   String cid,
                   int mid_ver,
                   int lid_ver,
                   int did_ver,
                   int user_ver) {
        // The field order must match the VER_* indexes: cid=0, mid=1, lid=2, did=3, user=4.
        value = version + ":" + cid + "/" + mid_ver + "/" + lid_ver + "/" + did_ver + "/" + user_ver;
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        VerInfo vi = (VerInfo)o;
        // Case-insensitive comparison of the whole string. o must be a VerInfo.
        return value.equalsIgnoreCase(vi.value);
    }

    /**
     * Compares if symbol versions are same to allow for import
     * of the top-levels (configuration definitions). If exact
     * comparison is needed, simply use equals.
     */
    public boolean symbolVerSame(VerInfo vi) {
        if (vi == null) return false;
        try {
            String[] s = getUnityVersionSignature();
            String[] svi = vi.getUnityVersionSignature();

            return s[VER_CID].equals(svi[VER_CID]) &&
                s[VER_LID].equals(svi[VER_LID]) &&
                s[VER_DID].equals(svi[VER_DID]);
        }
        catch (Exception e) {}
        return equals(vi); // old format -- compare
    }

    public String toString() {
        return value;
    }

    /**
     * Format for humans to read.
     */
    public String toDisplayString() {
        // Without a colon, i is 0, so the prefix is empty and the whole value is parsed.
        int i = value.indexOf(':') + 1;

        try {
            // For example, "v:86400000" is shown as "v:" followed by Jan 2 1984, 00:00 local time.
            long t = Long.parseLong(value.substring(i));
            DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            return value.substring(0, i)+ dateFormat.format(new Date(t + Jan_1_1984));
        } catch(Exception e) { // not an integer
            try {
                String[] s = getUnityVersionSignature();
                // The Unity form shows only the CID field after the prefix.
                return value.substring(0, i) + s[0];
            }
            catch (Exception ee) {}
        }
        return value;
    }

    public void writeData(PrintWriter pw) throws IOException {
        // The leading '|' is dropped again by readData, so value must not contain '|'.
        pw.println("|" + value);
    }

    /**
     * Returns false and leaves value unchanged at end of stream, or when the line holds only '|'
     * characters.
     */
    public boolean readData(BufferedReader br) throws IOException {
        String s = br.readLine();
        if (null != s) {
            StringTokenizer st = new StringTokenizer(s, "|");
            try {
                value = st.nextToken();
                return true;
            } catch(NoSuchElementException nsee) {}
        }
        return false;
    }


    /**
     * Decompose Unity signature into an array of strings.
     */
    private String[] getUnityVersionSignature() {
        int i = value.indexOf(':') + 1;
        StringTokenizer st = new StringTokenizer(value.substring(i), "/");
        String[] s = new String[N_VER];
        for (i = 0; i < s.length; i++)
            s[i] = st.nextToken();
        return s;
    }
}
