package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.TCPIP;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * TCPIP Object for XWAY
 */
public class ETYTCPIP extends TCPIP
{
    private static int SCAN_XWAY_NB = 10;
    private static int CODECATSIZE = 2;
    public static final short XWAYProtocol = 1;
    public static final byte XWAYDestID = 0;
    public static final short XWAYInvokeID = 0;

    // Max number of scan station xway
    private int m_ScanMaxNb = SCAN_XWAY_NB;
    private Vector m_ConnectedHostList = new Vector();

    /**
     * Receive a response
     * @param iocb The IOCB holding the stream where to read
     * @param receivebuf The receiveBuffer
     * @return Number of bytes received
     */
    public int readResponse(IOCB iocb, byte[] receivebuf)
        throws IOException
    {
        // Read the TCPIP header (for XWAY header)
        byte[] dest = new byte[iocb.NetHdr.length];
        // The header length comes from the IOCB's NetHdr, which InitHeader sizes from the XWAY
        // addresses. An empty header is refused instead of reading the body with the full length.
        if (dest.length != 0)
        {
            readAll(iocb.input, dest, dest.length);
            // After this line resplen holds only the body length, so the next read takes exactly
            // the bytes that follow the header.
            iocb.resplen = iocb.resplen - dest.length;

            this.TraceReq(dest, "TCPIP HDR received " + iocb.resplen);
            int len = readAll(iocb.input, receivebuf, iocb.resplen);
            if (len != iocb.resplen)
            {
                // A result of -1 from readAll is reported as end of stream; any other short count
                // is reported as a bad length.
                if (len == -1)
                    throw new DriverException("EOF");
                else
                    throw new DriverException("BAD RESPONSE LENGTH :" + len);
            }
            this.TraceReq(receivebuf, "TCPIP Request received:");
            return len;
        }
        else
            throw new DriverException("Empty HDR");
    }

    public Object Connect(String address, String driverParameters) throws DriverException
    {
        return Connect(address);
    }

    /**
     * Connection.
     * @param address Name of the host.
     * @return DefaultConnection Connection object return.
     * @exception DriverException
     */
    public synchronized Object Connect(String address) throws DriverException
    {
        return this.Connect(address, false);
    }

    /**
     * Connection.<br>
     * If the allowSameHost is set on true, the method can connect many handle on a same host.
     * @param address Name of the host.
     * @param allowSameHost allow many connections on a single host
     * @return DefaultConnection Connection object return.
     * @exception DriverException
     */
    public synchronized Object Connect(String address, boolean allowSameHost) throws DriverException
    {
        // Accepted forms are "host:dest;source", "host:dest" (scan for a source) and "host"
        // (addresses read from the host's xway.txt).
        boolean scan = false;
        int posSemicolon = 0;
        ADR a = new ADR();

        //Check if the address contains XWAY addresses
        int posColon = address.indexOf(":");
        TCPIPHANDLE tcpiphandle = null;

        String Hostname = new String(address);
        if (posColon != -1) // "hostname:xx.xx;yy.yy" -> XWAY addresses in the address
        {
            Hostname = address.substring(0, posColon);
            // The search starts two characters past the colon. So "plc:1.2;3.4" gives dest "1.2"
            // and source "3.4".
            posSemicolon = address.indexOf(";", posColon + 2);
            if (posSemicolon != -1)
            { // ADDR ; ADDR
                a.dest = AddressXWAY.parse(address.substring(posColon + 1, posSemicolon));
                a.source = AddressXWAY.parse(address.substring(posSemicolon + 1));
            }
            else
            {
                a.dest = AddressXWAY.parse(address.substring(posColon + 1));
                // Only a destination was given, so initXWAY probes candidate source stations.
                scan = true;
            }
        }
        else
        {
            try
            {
                //If no XWAY address, read it from the http configuration file
                ConfigurationXWAY conf =
                    new ConfigurationXWAY(new URL("http://" + Hostname + "/conf/xway.txt"));

                a.dest = conf.dest;
                a.source = conf.source;

                // A positive scansNumber replaces m_ScanMaxNb on this instance, so it also applies
                // to later connects.
                if (conf.scansNumber > 0)
                    m_ScanMaxNb = conf.scansNumber;

                //No source adress in the connect information can be interpreted as a scan of the source address
                if ((a.source == null) && (a.dest != null))
                    scan = true;
            }
            catch (MalformedURLException mue)
            {
                throw new DriverException("MalformedURL " + DriverException.BAD_DEST_ADDRESS);
            }
        }

        //check if the host connection has been done of this session
        if ((ContainsHost(Hostname)) && (allowSameHost == false))
        {
            throw new DriverException("Another Host already connect at : " + Hostname);
        }

        tcpiphandle =
            (TCPIPHANDLE) super.Connect(
                true,
                false,
                Hostname,
                XWAYInvokeID,
                XWAYDestID,
                XWAYProtocol);

        // On failure initXWAY disconnects and throws, so the host is never added to the list
        // below.
        initXWAY(tcpiphandle, a, scan);

        if (cat.isInfoEnabled())
        {
            cat.info(
                "XWAY source (PBF) : Driver "
                    + a.source.getNetwork()
                    + ", station "
                    + a.source.getStation());

            cat.info(
                "XWAY destination (ETY) : Driver "
                    + a.dest.getNetwork()
                    + ", station "
                    + a.dest.getStation());
        }

        tcpiphandle.Trace();

        this.setDriverParameters(null);

        // The host is recorded only after the header is set up. Disconnect removes one entry per
        // call.
        m_ConnectedHostList.addElement(Hostname);

        return tcpiphandle;
    }

    /**
     * Checks if the host existe in the connection vector
     * @param Hostname String
     * @return boolean
     */
    private boolean ContainsHost(String Hostname)
    {
        if (m_ConnectedHostList.isEmpty())
            return false;

        for (int i = 0; i < m_ConnectedHostList.size(); i++)
        {
            if (((String) m_ConnectedHostList.elementAt(i)).equals(Hostname))
                return true;
        }
        return false;
    }

    /**
     * @see IDriver#Disconnect
     * Disconnection
      * @param connectParameters Parameters connection.
     */
    public void Disconnect(Object connectParameters)
    {
        super.Disconnect(connectParameters);
        RemoveHost(((TCPIPHANDLE) connectParameters).hostname);
    }

    /**
     * Holds the source and destination for one connect and the header built from them.
     */
    private class ADR
    {
        public AddressXWAY source = null;
        public AddressXWAY dest = null;
        public NetworkProtocolXWAY xway = null;
    }

    /**
     * @param tcpiphandle TcpIpHandle
     * @param a the XWAY source and destination addresses
     * @param scan boolean
     * @exception DriverException The exception description.
     */
    private void initXWAY(TCPIPHANDLE tcpiphandle, ADR a, boolean scan) throws DriverException
    {
        // The scan tries MAX_STATION down to MAX_STATION - (m_ScanMaxNb - 1) and skips the
        // destination's own station. With 10 scans that is at most 10 probes, or 9 if one is
        // skipped.
        if (scan)
        {
            // Scan the source station address, from station 63 downwards
            a.source = new AddressXWAY(a.dest.net, 0);

            for (int n = 0; n < m_ScanMaxNb; n++)
            {
                if (a.dest.station == AddressXWAY.MAX_STATION - n)
                    continue;
                try
                {
                    a.source.station = AddressXWAY.MAX_STATION - n;
                    // The header is rebuilt for every candidate because the source station is part
                    // of it.
                    InitHeader(tcpiphandle, a);
                    // Any failure here, including a mirror length mismatch, moves on to the next
                    // station. The first success keeps that source.
                    mirrorTest(tcpiphandle, 256);
                    return;
                }
                catch (Exception e)
                {
                    // try the next station
                }
            }
            this.Disconnect(tcpiphandle);
            throw new DriverException("Source Address not found");
        }
        else
            try
            {
                //a.source is not SCAN so we can initHeader...
                InitHeader(tcpiphandle, a);
                return;
            }
            catch (Exception e)
            {
                // Without a scan no mirror test is sent; only header construction can fail here.
                this.Disconnect(tcpiphandle);
                cat.error("PLC COM classes", e);
                throw new DriverException("TestConnection :" + e.getMessage());
            }
    }

    /**
     * Request layout: [MIRROR_REQ][DEFAULT_SENDER][payload]. The request length and the returned
     * value are both payload length + 2.
     */
    private int mirrorMap(String what, IMessage data)
    {
        int len = 0;
        int size = what.length();
        byte[] codeCat = new byte[CODECATSIZE];
        codeCat[len++] = (byte) NetworkProtocolUnite.MIRROR_REQ;
        codeCat[len++] = (byte) NetworkProtocolUnite.DEFAULT_SENDER;
        System.arraycopy(codeCat, 0, data.getRequest(), 0, codeCat.length);
        System.arraycopy(
            what.getBytes(),
            0,
            data.getRequest(),
            len,
            what.length());

        data.setRequestLen((size + CODECATSIZE));
        len = len + size;
        return len;
    }

    public void mirrorTest(Object context, int dataSize) throws Exception
    {
        int len = 0;
        // send long message to test connection characteristic
        IMessage data = getMessage(context, null);
        // The payload fills the message's request length minus the 2-byte code/category.
        dataSize = data.getRequestLen() - CODECATSIZE;
        byte[] longMessage = new byte[dataSize];
        for (int i = 0; i < dataSize; i++)
        {
            longMessage[i] = (byte) (i & 0x7F); // ASCII: same length in any default charset
        }

        String Request = new String(longMessage);
        len = this.mirrorMap(Request, data);
        cat.debug("MIRROR REQUEST LENGTH:" + dataSize);
        this.SendReceive(context, data, 0);
        String reponse = this.mirrorUnmap(data);
        ((TCPIPHANDLE) context).DtgrLength = reponse.length() + 1;
        if (cat.isInfoEnabled())
        {
            cat.info("LG MIRROR-TEST=" + Request.length());
            cat.info("LG RESPON-TEST=" + reponse.length());
        }
        // A short echo means the path cannot carry this size; initXWAY treats it as a failed
        // station.
        if (reponse.length() != Request.length())
            throw new Exception("Mirror BadResponse=" + reponse);

    }
    private String mirrorUnmap(IMessage data) throws Exception
    {
        int pos = 0;
        // The first response byte must be MIRROR_RSP. The remaining responseLen - 1 bytes are the
        // echoed payload.
        if (data.getResponse()[pos] != (byte) NetworkProtocolUnite.MIRROR_RSP)
            throw new Exception("Mirror BadCodeResponse :" + data.getResponse()[pos]);
        return new String(data.getResponse(), ++pos, data.getResponseLen() - pos);
    }

    /**
     * Removes the host
     * @param Hostname String
     */
    private void RemoveHost(String Hostname)
    {
        if (m_ConnectedHostList.isEmpty())
            return;

        for (int i = 0; i < m_ConnectedHostList.size(); i++)
        {
            if (((String) m_ConnectedHostList.elementAt(i)).equals(Hostname))
            {
                // Only the first matching entry is removed, so each same-host connection needs its
                // own Disconnect.
                m_ConnectedHostList.removeElementAt(i);
                return;
            }
        }
    }

    private void InitHeader(TCPIPHANDLE tcpiphandle, ADR a) throws Exception
    {
        a.xway = new NetworkProtocolXWAY(a.source, a.dest);
        // Read and write IOCBs get separate header arrays filled with identical bytes.
        tcpiphandle.IocbRead.NetHdr = new byte[a.xway.getHeaderSize()];
        a.xway.map(tcpiphandle.IocbRead.NetHdr, 0);
        // The read skeleton uses the DtgrLength in effect before this call; the write skeleton
        // uses the recomputed one.
        tcpiphandle.IocbRead.Skeleton = new Message(tcpiphandle.DtgrLength);
        // Example: a 5-byte header gives 256 - 5 = 251 bytes.
        tcpiphandle.DtgrLength =
            NetworkProtocolXWAY.GATE0_APDU_MAXSIZE - tcpiphandle.IocbRead.NetHdr.length;

        tcpiphandle.IocbWrite.NetHdr = new byte[a.xway.getHeaderSize()];
        a.xway.map(tcpiphandle.IocbWrite.NetHdr, 0);
        tcpiphandle.IocbWrite.Skeleton = new Message(tcpiphandle.DtgrLength);
    }

    /**
     * Fills the MBAP header, placed after the XWAY network header.
     * @param txptr byte
     * @param iocb IOCB
     * @param buffer byte[]
     * @param Offset int
     */
    public void FillMBapHeader(
        byte txptr,
        IOCB iocb,
        byte[] buffer,
        int Offset)
    {
        // The offset is shifted past the XWAY network header so the MBAP header follows it in the
        // buffer.
        super.FillMBapHeader(txptr, iocb, buffer, Offset + iocb.NetHdr.length);
    } 

}
