package com.zentevo.orb.space;

import org.apache.log4j.Category;

/**
 * Class which copmute and display statistics for a channel or Lrmp channel. 
 * 
 */
public class ChannelStats
{
    static private final Category cat = Category
            .getInstance(ChannelStats.class.getName()); // $JL-LOGGER$

    /** Number of incoming local events (on same host) */
    public long nbLocalEventInput;

    /** Number of outgoing local events (on same host) */
    public long nbLocalEventOutput;

    /** Number of refused local events */
    public long nbRefusedEventLocal;

    /** Incoming event rate */
    public int eventRateInputLocal;

    /** Outgoing event rate */
    public int eventRateOutputLocal;

    /** Number of incoming remote events (from another host) */
    public long nbRemoteEventInput;

    /** Number of outgoing remote events */
    public long nbRemoteEventOutput;

    /** Number of refused remote events */
    public long nbRefusedEventRemote;

    /** Incoming event rate */
    public int eventRateInputRemote;

    /** Outgoing event rate */
    public int eventRateOutputRemote;

    /** Set to true if user wants to write statistics to log file */
    public boolean displayStatistics;

    /**
     * Set when new rates are computed and cleared when they are logged, so each computation is
     * logged at most once.
     */
    private boolean flipFlop;
    private long oldnbLocalEventInput;
    private long oldnbLocalEventOutput;
    private long oldnbRemoteEventInput;
    private long oldnbRemoteEventOutput;
    private long initialTime;
    private long arrivalTime;
    private int diffTime;

    // Constructor
    public ChannelStats (boolean debugChannel)
    {
        displayStatistics=debugChannel;
        clearStats();
    }

    /**
     * For 32 bits counter (nb of packet or bytes) this function return the
     * difference betwen val1 and val2 Use this function instead of substraction
     * because of the rolling overflow of the counter.
     * 
     * @param val1
     *            first value
     * @param val2
     *            second value
     * @return val1-val2
     */
    public static final int diff32(long val1, long val2)
    {
        // Counters are treated as wrapping 32-bit values. Example: going from 0xFFFFFFFE to 5
        // gives a raw difference of -4294967289, and adding 2^32 gives 7.
        long result = val1 - val2;
        if (result > 0x80000000L) result -= 0x100000000L;
        else
            if (result < -0x80000000L) result += 0x100000000L;
        return ((int)result);
    }

    /**
     * Clear counters.
     */
    public void clearStats()
    {
        // Clear statistics
        nbLocalEventInput = 0;
        nbLocalEventOutput = 0;
        nbRemoteEventInput = 0;
        nbRemoteEventOutput = 0;
        nbRefusedEventLocal = 0;
        nbRefusedEventRemote = 0;
        oldnbLocalEventInput = 0;
        oldnbLocalEventOutput = 0;
        oldnbRemoteEventInput = 0;
        oldnbRemoteEventOutput = 0;
        // Rates are measured from here, so the first rate appears only after about 256 s.
        initialTime = System.currentTimeMillis(); // Date of first measurement
        flipFlop = false;
    }

    /**
     * Compute local event rates.
     */
    private synchronized void computeLocalRate()
    {
        eventRateInputLocal = diff32(nbLocalEventInput, oldnbLocalEventInput);
        oldnbLocalEventInput = nbLocalEventInput;
        // Dividing by 256 turns the count over a roughly 256 s interval into a per-second rate:
        // 51200 events give 200 /s.
        eventRateInputLocal >>= 8;
        eventRateOutputLocal = diff32(nbLocalEventOutput,
                oldnbLocalEventOutput);
        oldnbLocalEventOutput = nbLocalEventOutput;
        eventRateOutputLocal >>= 8;
    }

    /**
     * Apply same computation on remote rates.
     */
    private synchronized void computeRemoteRate()
    {
        // Each old value is updated right after its delta, so every rate covers only the last
        // interval.
        eventRateInputRemote = diff32(nbRemoteEventInput, oldnbRemoteEventInput);
        oldnbRemoteEventInput = nbRemoteEventInput;
        eventRateInputRemote >>= 8;
        eventRateOutputRemote = diff32(nbRemoteEventOutput,
                oldnbRemoteEventOutput);
        oldnbRemoteEventOutput = nbRemoteEventOutput;
        eventRateOutputRemote >>= 8;
    }

    /**
     * compute local and remote event rates
     */
    public void computeEventRate()
    {
        arrivalTime = System.currentTimeMillis();
        // Both values are in milliseconds. The int result is correct only while the gap stays
        // under about 24 days.
        diffTime = diff32(arrivalTime, initialTime);
        // 1000 << 8 is 256000 ms, and rates are recomputed only after that much time. A longer gap
        // between calls is still divided by 256, so the rate comes out higher.
        if (diffTime > 1000 << 8)
        {
            flipFlop = true;
            initialTime = arrivalTime;
            computeLocalRate();
            computeRemoteRate();
        }
    }

    /**
     * @return local and remote event input and output rates.
     */
    public synchronized String toString()
    {
        return new StringBuffer().append("\n" + "Local In Event Rate /s:").append(
                eventRateInputLocal).append("\n" +
                "Local Out Event Rate /s:").append(eventRateOutputLocal).append(
                "\n" + "Remote In Event Rate /s:").append(eventRateInputRemote).append(
                "\n" + "Remote Out Event Rate /s:").append(eventRateOutputRemote).append(
                "\n" + "Number of events refused local:").append(
                nbRefusedEventLocal).append("\n" +
                "Number of events refused remote:").append(nbRefusedEventRemote).toString();
    }

    /**
     * Display statistics in log file if it has been requested.
     */
    public void display()
    {
        // Logs only when logging is enabled and a new rate was computed since the last log.
        if (displayStatistics && flipFlop)
        {
            flipFlop = false;
            cat.info(this.toString()); // $JL-LOGGER$
        }
    }
}
