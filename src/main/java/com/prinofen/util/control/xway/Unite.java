package com.prinofen.util.control.xway;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.Data;
import com.zentevo.data.IData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * UNI-TE protocol (PL7 objects) carried by an XWAY driver.
 * <p>
 * Frames (after the XWAY network header the driver adds), all numbers little-endian:
 * <pre>
 * prefix     : F9 xact                      only when XactNumberSupported() (OFFSET_REQUEST = 2)
 * read       : 36 07 segment type ref(2) qty(2) [rack module channel code]
 * write      : 37 07 segment type ref(2) qty(2) [rack module channel code] data
 * answers    : 66 type data  (read)   FE (write)   FD (negative)
 *              with the prefix F0 xact before them when XactNumberSupported()
 * </pre>
 * segment 64h (bits) .. 6Bh (inputs) and type come from AddressUnite; the rack/module/channel
 * part is only sent for IO addresses. Data: bits packed 8 per byte (first bit in bit 0),
 * bytes 1 byte, words 2 bytes, double words and floats 4 bytes.
 * One READ_OBJECT request is made per control.
 */
public class Unite implements IProtocol, Serializable
{
    static Category cat = Category.getInstance(Unite.class.getName());

    /**
     * Requests in flight at once when transaction numbers tell answers apart.
     */
    protected static final int MAX_ASYNC_SEND = 4;

    /**
     * XWAY version of the dialect
     */
    protected int XWAY_VERSION = 2;

    /**
     * Offset of the UNI-TE request code in the frame (after the transaction prefix)
     */
    protected int OFFSET_REQUEST = 2;

    /**
     * Not serialized; getParser makes it again when null.
     */
    private transient IParser parser = new UniteAnalyser();
    /**
     * Transaction number, cycles 1..255.
     */
    private int mXact = 0;

    public IMessage[] getConnectMessage(IMessage request)
    {
        // No connect exchange is needed.
        return null;
    }

    public void setConnectParam(IMessage[] messages, String connectParam)
    {
    }

    public IMessage getMessageToValidate(IControl item, HashMap messages, IMessage request) throws ProtocolException
    {
        return null;
    }

    public boolean ValidCtrl(IControl item, HashMap messages, IMessage request) throws ProtocolException
    {
        return true;
    }

    public IParser getParser()
    {
        if (parser == null) // transient: not restored by deserialization
            parser = new UniteAnalyser();
        return parser;
    }

    public IData getIData(Address addr) throws ProtocolException
    {
        IData iData = new Data();
        AddressUnite address = (AddressUnite)addr;
        int qty = address.getQuantity();

        if (qty > 1) {
            switch (address.type) {
            case UniteCode.B_TYPE:  iData.setByteArray(new byte[qty]);       break;
            case UniteCode.M_TYPE:
            case UniteCode.S_TYPE:
            case UniteCode.I_TYPE:
            // Bit objects (M, S, I, Q) map to booleans.
            case UniteCode.Q_TYPE: iData.setBooleanArray(new boolean[qty]); break;
            case UniteCode.W_TYPE:  iData.setShortArray(new short[qty]);     break;
            case UniteCode.D_TYPE:  iData.setIntArray(new int[qty]);         break;
            case UniteCode.F_TYPE:  iData.setFloatArray(new float[qty]);     break;
            default: throw new ProtocolException("UNITE Unsupported Address", ProtocolException.BAD_ADDRESS);
            }
        }
        else {
            switch (address.type) {
            case UniteCode.B_TYPE:  iData.setByte((byte)0);     break;
            case UniteCode.M_TYPE:
            case UniteCode.S_TYPE:
            case UniteCode.I_TYPE:
            case UniteCode.Q_TYPE: iData.setBoolean(false);    break;
            case UniteCode.W_TYPE:  iData.setShort((short)0);   break;
            case UniteCode.D_TYPE:  iData.setInt(0);            break;
            case UniteCode.F_TYPE:  iData.setFloat((float)0);   break;
            default: throw new ProtocolException("UNITE Unsupported Address", ProtocolException.BAD_ADDRESS);
            }
        }
        return iData;
    }

    public IMessage getMessage(Address addr, boolean isForRead, IMessage request) throws ProtocolException
    {
        Message requestMsg = new Message(request);
        byte[] buffer = requestMsg.getRequest();
        AddressUnite address = (AddressUnite)addr;
        int qty = address.getQuantity();
        // The request code goes after the prefix; setXactNumber fills the prefix at the end.
        int i = OFFSET_REQUEST;

        requestMsg.setParsedAddress(addr);
        if (!isForRead)
            requestMsg.resetReadMode();

        buffer[i++] = (byte)(isForRead ? UniteCode.READ_OBJECT : UniteCode.WRITE_OBJECT);
        buffer[i++] = (byte)UniteCode.DEFAULT_SENDER;
        buffer[i++] = (byte)address.segment;
        buffer[i++] = (byte)address.type;
        // Little-endian: ref 300 goes as 2C 01, as does qty.
        buffer[i++] = (byte)address.ref;
        buffer[i++] = (byte)(address.ref >> 8);
        buffer[i++] = (byte)qty;
        buffer[i++] = (byte)(qty >> 8);
        // The rack, module, channel and code bytes are sent only for IO addresses.
        if (address.IsIO()) {
            buffer[i++] = (byte)address.rack;
            buffer[i++] = (byte)address.module;
            buffer[i++] = (byte)address.channel;
            buffer[i++] = (byte)address.code;
        }
        requestMsg.setRequestLen(i);
        // Numbered last, once the frame is built; this writes bytes 0 and XACT_POS.
        setXactNumber(requestMsg);
        return requestMsg;
    }

    public OptimizedMessage[] getOptimizedMessages(List optimizedMessagePool, IControl[] ctrls, IMessage request, String connectParam) throws ProtocolException
    {
        OptimizedMessage[] messages = new OptimizedMessage[ctrls.length];

        // One message per control, without merging.
        for (int j = 0; j < ctrls.length; j++) {
            OptimizedMessage opt = new OptimizedMessage();
            opt.setMessage(getMessage(ctrls[j].getParsedAddress(), true, request));
            opt.addElt(new IControl[] {ctrls[j]}, 1);
            messages[j] = opt;
        }
        return messages;
    }

    public void setValue(IMessage msg, IData data) throws ProtocolException
    {
        byte[] buffer = msg.getRequest();
        AddressUnite address = (AddressUnite)((Message)msg).getParsedAddress();
        int qty = address.getQuantity();
        // The value is appended after the request.
        int i = msg.getRequestLen();
        int k;

        switch (address.type) {
        case UniteCode.B_TYPE:
            if (qty > 1) {
                byte[] vals = data.getByteArray();
                for (k = 0; k < qty; k++)
                    buffer[i++] = vals[k];
            }
            else
                buffer[i++] = data.getByte();
            break;
        case UniteCode.M_TYPE:
        case UniteCode.S_TYPE:
        case UniteCode.I_TYPE:
        case UniteCode.Q_TYPE:
            if (qty > 1) {
                boolean[] vals = data.getBooleanArray();
                // Bytes are cleared first because bits are set with |=. Example: qty 10 takes 2
                // bytes; bit 9 is byte 1, bit 1.
                for (k = 0; k < (qty + 7) / 8; k++)
                    buffer[i + k] = 0;
                for (k = 0; k < qty; k++)
                    if (vals[k])
                        buffer[i + k / 8] |= (byte)(1 << (k % 8));
                i += (qty + 7) / 8;
            }
            else
                buffer[i++] = (byte)(data.getBoolean() ? 1 : 0);
            break;
        case UniteCode.W_TYPE:
            if (qty > 1) {
                short[] vals = data.getShortArray();
                for (k = 0; k < qty; k++)
                    i = setBytes(buffer, i, vals[k], 2);
            }
            else
                i = setBytes(buffer, i, data.getShort(), 2);
            break;
        case UniteCode.D_TYPE:
            if (qty > 1) {
                int[] vals = data.getIntArray();
                for (k = 0; k < qty; k++)
                    i = setBytes(buffer, i, vals[k], 4);
            }
            else
                i = setBytes(buffer, i, data.getInt(), 4);
            break;
        case UniteCode.F_TYPE:
            if (qty > 1) {
                float[] vals = data.getFloatArray();
                for (k = 0; k < qty; k++)
                    i = setBytes(buffer, i, Float.floatToIntBits(vals[k]), 4);
            }
            else
                i = setBytes(buffer, i, Float.floatToIntBits(data.getFloat()), 4);
            break;
        default:
            throw new ProtocolException("UNITE Unsupported Write", ProtocolException.BAD_ADDRESS);
        }
        msg.setRequestLen(i);
    }

    public void ResponseTest(IMessage msg) throws ProtocolException
    {
        // Answer code after the F0 xact prefix.
        int code = msg.getResponse()[OFFSET_REQUEST] & 0xFF;
        // A write expects FE, a read 66.
        int waited = (msg.getRequest()[OFFSET_REQUEST] == (byte)UniteCode.WRITE_OBJECT) ?
                     UniteCode.POSITIVE_RESPONSE : UniteCode.READ_OBJECT_RSP;

        // Checked first so a negative answer gets its own message.
        if (code == UniteCode.NEGATIVE_RESPONSE)
            throw new ProtocolException("UNITE Negative Response", ProtocolException.BAD_RESPONSE_CODE);
        if (code != waited)
            throw new ProtocolException("Bad Response Code.... Waited:" + Integer.toHexString(waited) +
                                        " Received:" + Integer.toHexString(code), ProtocolException.BAD_RESPONSE_CODE);
    }

    public void updateValues(OptimizedMessage optMsg, byte[] response, int vStatus) throws ProtocolException
    {
        // Only the first control is read: getOptimizedMessages puts one control in each message.
        IControl ctrl = optMsg.getEltList()[0];
        AddressUnite address = (AddressUnite)ctrl.getParsedAddress();
        IData data = ctrl.getDataValue();
        int qty = address.getQuantity();
        // Kept so a control returning from bad quality is marked changed even with an equal value.
        int oldQuality = data.getQuality();
        boolean diff = false;
        int i = OFFSET_REQUEST;
        int k;

        // Anything but 66 marks the control bad and leaves its value untouched.
        if ((response[i++] & 0xFF) != UniteCode.READ_OBJECT_RSP) {
            PublishBadQuality("Bad Response Code.... Received:" + Integer.toHexString(response[i - 1] & 0xFF), optMsg);
            return;
        }
        // The echoed type byte is skipped.
        i++; // type

        switch (address.type) {
        case UniteCode.B_TYPE:
            if (qty > 1) {
                byte[] vals = data.getByteArray();
                for (k = 0; k < qty; k++, i++)
                    if (vals[k] != response[i]) { vals[k] = response[i]; diff = true; }
                if (diff) data.setByteArray(vals);
            }
            else if (data.getByte() != response[i]) {
                data.setByte(response[i]);
                diff = true;
            }
            break;
        case UniteCode.M_TYPE:
        case UniteCode.S_TYPE:
        case UniteCode.I_TYPE:
        case UniteCode.Q_TYPE:
            if (qty > 1) {
                boolean[] vals = data.getBooleanArray();
                for (k = 0; k < qty; k++) {
                    // Bit k is bit k % 8 of byte k / 8, the packing setValue uses.
                    boolean b = (response[i + k / 8] & (1 << (k % 8))) != 0;
                    if (vals[k] != b) { vals[k] = b; diff = true; }
                }
                if (diff) data.setBooleanArray(vals);
            }
            else if (data.getBoolean() != ((response[i] & 1) != 0)) {
                data.setBoolean((response[i] & 1) != 0);
                diff = true;
            }
            break;
        case UniteCode.W_TYPE:
            if (qty > 1) {
                short[] vals = data.getShortArray();
                for (k = 0; k < qty; k++, i += 2)
                    if (vals[k] != (short)getBytes(response, i, 2)) { vals[k] = (short)getBytes(response, i, 2); diff = true; }
                if (diff) data.setShortArray(vals);
            }
            else if (data.getShort() != (short)getBytes(response, i, 2)) {
                data.setShort((short)getBytes(response, i, 2));
                diff = true;
            }
            break;
        case UniteCode.D_TYPE:
            if (qty > 1) {
                int[] vals = data.getIntArray();
                for (k = 0; k < qty; k++, i += 4)
                    if (vals[k] != getBytes(response, i, 4)) { vals[k] = getBytes(response, i, 4); diff = true; }
                if (diff) data.setIntArray(vals);
            }
            else if (data.getInt() != getBytes(response, i, 4)) {
                data.setInt(getBytes(response, i, 4));
                diff = true;
            }
            break;
        case UniteCode.F_TYPE:
            if (qty > 1) {
                float[] vals = data.getFloatArray();
                for (k = 0; k < qty; k++, i += 4) {
                    float f = Float.intBitsToFloat(getBytes(response, i, 4));
                    // NaN never equals itself, so a NaN reading counts as a change on every read.
                    if (vals[k] != f) { vals[k] = f; diff = true; }
                }
                if (diff) data.setFloatArray(vals);
            }
            else if (data.getFloat() != Float.intBitsToFloat(getBytes(response, i, 4))) {
                data.setFloat(Float.intBitsToFloat(getBytes(response, i, 4)));
                diff = true;
            }
            break;
        default:
            throw new ProtocolException("UNITE Unsupported address", ProtocolException.BAD_ADDRESS);
        }
        data.setQuality(1);
        // A changed value or a return from bad quality marks the control changed.
        if (diff || oldQuality == 0)
            ctrl.setChanged();
        // vStatus below 0 updates without firing.
        if (vStatus >= 0 && ctrl.isChanged())
            ctrl.firePropertyChange();
    }

    public void PublishBadQuality(String msg, OptimizedMessage optMsg)
    {
        cat.debug(msg);
        IControl[] ctrls = optMsg.getEltList();
        for (int i = 0; i < optMsg.nbElts; i++) {
            // Only a control not already bad, or one with a pending change, fires: repeated errors
            // stay quiet.
            if (ctrls[i].getDataValue().getQuality() != 0 || ctrls[i].isChanged()) {
                ctrls[i].getDataValue().setQuality(0);
                ctrls[i].firePropertyChange();
            }
        }
    }

    public int getXactNumber(byte[] msg) throws ProtocolException
    {
        if (!XactNumberSupported())
            return 0;
        // The answer's transaction number sits at XACT_POS.
        return msg[UniteCode.XACT_POS] & 0xFF;
    }

    public int getXactNumber(IMessage msg) throws ProtocolException
    {
        return getXactNumber(msg.getRequest());
    }

    public void setXactNumber(IMessage[] msgs) throws ProtocolException
    {
        for (int i = 0; i < msgs.length; i++)
            setXactNumber(msgs[i]);
    }

    /**
     * Synchronized: up to MAX_ASYNC_SEND requests may be numbered at once, and the counter must
     * not skip or repeat.
     */
    public synchronized void setXactNumber(IMessage msg) throws ProtocolException
    {
        if (!XactNumberSupported())
            return;
        // Cycles 1..255: after 255 comes 1, never 0.
        mXact = (mXact % 255) + 1;
        msg.getRequest()[0] = (byte)UniteCode.XACT_CODE;
        msg.getRequest()[UniteCode.XACT_POS] = (byte)mXact;
    }

    public boolean XactNumberSupported() throws ProtocolException
    {
        return true;
    }

    public int getMaxAsyncMessage() throws ProtocolException
    {
        // Without transaction numbers answers cannot be matched, so only one is in flight.
        return XactNumberSupported() ? MAX_ASYNC_SEND : 1;
    }

    /**
     * Little-endian; returns the offset after the value, and higher bits are dropped.
     */
    private static int setBytes(byte[] buffer, int offset, int value, int size)
    {
        for (int k = 0; k < size; k++)
            buffer[offset++] = (byte)(value >> (8 * k));
        return offset;
    }

    private static int getBytes(byte[] buffer, int offset, int size)
    {
        int value = 0;
        // With size 4 the top byte sets the sign (FF FF FF FF gives -1); with size 2 the result is
        // 0..65535, so callers cast to short.
        for (int k = 0; k < size; k++)
            value |= (buffer[offset + k] & 0xFF) << (8 * k);
        return value;
    }
}
