package com.prinofen.util.control.umas;

import com.prinofen.util.control.Address;
import com.prinofen.util.control.DT;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IParser;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.Data;
import com.zentevo.data.IData;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Category;

/**
 * UMAS protocol.
 * <p>
 * Frames (all multi-byte fields little-endian):
 * <pre>
 * request : [F9 xact] 5A pairing code ...
 * answer  : [xx xact] 5A pairing status ...   status FE positive, FD negative,
 *                                             A1 application signature changed
 * </pre>
 * The prefix (2 bytes, the transaction number at XACT_POS) is there only when
 * XactNumberSupported() (Umas over XWAY; UmasModbus goes in Modbus function 5A
 * without it). The pairing byte is the reservation key: 0, none is taken.
 * <p>
 * Connect messages (getConnectMessage, read back by setConnectParam):
 * <pre>
 * GETAPPLIINFO  : 5A 00 03 04  (GAI_OBJADR, 6 bytes with the prefix)
 *   answer      : 5A pairing FE count, then count entries of 13 bytes:
 *                 object type 1, block 2, base 2, offset 4, number 4
 * GETPLCSTATUS  : 5A 00 04     (5 bytes with the prefix)
 *   answer      : 5A pairing FE, 3 bytes of PLC state, count,
 *                 count signature words of 4 bytes; checksum = word 3 + word 4
 * </pre>
 * Data (one variable per request):
 * <pre>
 * READ_BOL  : 5A 00 22 checksum(4) type(1) size(1) block(2) baseOffset(2) relOffset(1) quantity(2)
 *   answer  : 5A pairing FE, quantity * size bytes
 * WRITE_BOL : 5A 00 23 (the same fields), quantity * size bytes
 *   answer  : 5A pairing FE
 * </pre>
 * type is the DT code of the address, size the byte size of one element (a
 * boolean takes one byte, 0 or 1), checksum the low 32 bits of mAppliChecksum.
 * The offset is a byte offset in the block, split as AddressUmas does
 * (baseOffset = offset >> 8, relOffset = offset & FF). A direct address (%MW10)
 * is placed through the object table: block of its object type, offset =
 * mOffset + (index - mBase) * 1 for bits (one byte each), * 2 for the others
 * (their index counts words: %MD10 covers %MW10 and %MW11).
 */
public class Umas implements IProtocol, AddressUmasConsts
{
    static Category cat = Category.getInstance(Umas.class.getName());

    private IParser parser = new UmasAnalyser();

    /** object table read at connection, indexed by object type (up to MF) */
    protected ObjAdrDescr[] pObjAdrDescr = new ObjAdrDescr[MF + 1];
    /** application checksum read at connection, sent in each data request */
    protected long mAppliChecksum = 0;

    /**
     * Transaction number; runs 1..255 and is never 0.
     */
    private int mXact = 0;

    public Umas()
    {
        // Every slot holds a descriptor, so an object type missing from the answer gives zeros,
        // not null.
        for (int i = 0; i < pObjAdrDescr.length; i++)
            pObjAdrDescr[i] = new ObjAdrDescr();
    }

    /**
     * All frame offsets depend on this: fields start at 2 with the prefix, at 0 without.
     */
    public boolean XactNumberSupported() throws ProtocolException
    {
        return true;
    }

    public IParser getParser()
    {
        return parser;
    }

    public int getMaxAsyncMessage() throws ProtocolException
    {
        // One request in flight at a time.
        return 1;
    }

    /**
     * Writes the prefix (when supported), 5A, the pairing byte and the code.
     * @return the length written
     */
    private int putHeader(byte[] request, byte code)
    {
        int i = 0;
        if (XactNumberSupported()) {
            // Cycles 1, 2, ..., 255, 1: after 255, 255 % 255 + 1 = 1.
            mXact = (mXact % 255) + 1;
            request[i++] = (byte) UmasCode.XACT_CODE;
            request[i++] = (byte) mXact;
        }
        request[i++] = UmasCode.EXTENSION_CODE;
        // Pairing 0: no reservation key is taken.
        request[i++] = 0; // pairing
        request[i++] = code;
        return i;
    }

    /**
     * Checks the answer code.
     * @return the offset of the data after the status byte
     */
    private int checkResponse(byte[] response) throws ProtocolException
    {
        // Answers carry the same 2-byte prefix when requests do.
        int offset = XactNumberSupported() ? 2 : 0;
        if (response[offset] != UmasCode.EXTENSION_CODE)
            throw new ProtocolException("Bad Response Code.... Waited:5A" +
                ", Received:" + Integer.toHexString(0xFF & response[offset]), ProtocolException.BAD_RESPONSE_CODE);
        // The status follows 5A and the pairing byte.
        int status = response[offset + 2] & 0xFF;
        if (status == UmasCode.err_SIGNATURE_RESPONSE)
            throw new ProtocolException("Application signature changed", ProtocolException.BAD_SIGNATURE);
        if (status != UmasCode.POSITIVE_RESPONSE)
            throw new ProtocolException("Negative Response:" + Integer.toHexString(status),
                ProtocolException.BAD_RESPONSE_CODE);
        // Data starts after the status: offset 5 with the prefix.
        return offset + 3;
    }

    /**
     * Unsigned little-endian read; & 0xFFL stops sign extension, so FF FF gives 65535.
     */
    private static long getLE(byte[] buffer, int offset, int size)
    {
        long v = 0;
        for (int k = 0; k < size; k++)
            v |= (buffer[offset + k] & 0xFFL) << (8 * k);
        return v;
    }

    /**
     * Writes the low size bytes; higher bits are dropped.
     */
    private static void setLE(byte[] buffer, int offset, long value, int size)
    {
        for (int k = 0; k < size; k++)
            buffer[offset + k] = (byte) (value >> (8 * k));
    }

    /**
     * Booleans take one byte per element, 0 or 1.
     */
    private static boolean isBool(short dt)
    {
        return dt == DT.BOOL || dt == DT.EBOOL;
    }

    public IMessage[] getConnectMessage(IMessage astuple)
    {
        Message info = new Message(astuple);
        // 6 bytes with the prefix.
        int i = putHeader(info.getRequest(), UmasCode.GETAPPLIINFO);
        info.getRequest()[i++] = UmasCode.GAI_OBJADR;
        info.setRequestLen(i);

        Message status = new Message(astuple);
        status.setRequestLen(putHeader(status.getRequest(), UmasCode.GETPLCSTATUS));
        // Order is fixed: setConnectParam reads index 0 as the object table and index 1 as the PLC
        // status.
        return new IMessage[] { info, status };
    }

    /**
     * Reads the object table and the application checksum from the answers
     * to the connect messages.
     */
    public void setConnectParam(IMessage[] listMessage, String _drvParam)
    {
        if (listMessage.length != 2)
            throw new ProtocolException("Bad Connect Message Length:" + listMessage.length);

        byte[] response = listMessage[0].getResponse();
        int offset = checkResponse(response);
        // Entry count, unsigned.
        int nb = response[offset++] & 0xFF;
        for (int i = 0; i < nb; i++) {
            // The entry's object type selects the descriptor; a later entry of the same type
            // overwrites it.
            ObjAdrDescr descr = pObjAdrDescr[response[offset] & 0xFF];
            // Within the entry: type +0, block +1, base +3, offset +5, number +9; 13 bytes in all.
            descr.mBlock = (short) getLE(response, offset + 1, 2);
            descr.mBase = (int) getLE(response, offset + 3, 2);
            descr.mOffset = (int) getLE(response, offset + 5, 4);
            descr.mNb = (int) getLE(response, offset + 9, 4);
            offset += 13;
        }

        response = listMessage[1].getResponse();
        // The 3 bytes of PLC state are skipped.
        offset = checkResponse(response) + 3; // PLC state
        int nbSig = response[offset++];
        long[] res = new long[8];
        for (int i = 0; i < nbSig; i++) {
            // The (int) cast sign-extends back to long: a word FFFFFFFF is kept as -1.
            res[i] = (int) getLE(response, offset, 4);
            offset += 4;
            cat.debug("Application Signature[" + i + "]=" + res[i]);
        }
        // Words not sent stay 0. Example: word 3 = 10, word 4 = 20 gives 30; only the low 32 bits
        // go into requests.
        mAppliChecksum = res[3] + res[4];
    }

    /**
     * An empty value shaped by object size, DT and quantity; a quantity above 1 gives an array.
     */
    public IData getIData(Address anAddress) throws ProtocolException
    {
        IData iData = new Data();
        AddressUmas addr = (AddressUmas) anAddress;
        int qty = addr.getQuantity();
        short dt = addr.getDataType();
        switch (addr.getObjectSize()) {
        case 1:
            if (isBool(dt)) {
                if (qty > 1) iData.setBooleanArray(new boolean[qty]);
                else iData.setBoolean(false);
            } else {
                if (qty > 1) iData.setByteArray(new byte[qty]);
                else iData.setByte((byte) 0);
            }
            break;
        case 2:
            if (qty > 1) iData.setShortArray(new short[qty]);
            else iData.setShort((short) 0);
            break;
        case 4:
            // DT 8 is REAL: 4 bytes read as a float.
            if (dt == 8) {
                if (qty > 1) iData.setFloatArray(new float[qty]);
                else iData.setFloat((float) 0);
            } else if (qty == 1 && dt == 10) {
                iData.setTime((long) 0, IData.TYPE_TIME);
            } else {
                if (qty > 1) iData.setIntArray(new int[qty]);
                else iData.setInt(0);
            }
            break;
        case 8:
            if (qty > 1) iData.setLongArray(new long[qty]);
            else iData.setLong(0);
            break;
        default:
            throw new ProtocolException("UMAS Unsupported Address", ProtocolException.BAD_ADDRESS);
        }
        return iData;
    }

    /**
     * READ_BOL or WRITE_BOL request of one variable (the value is added by setValue).
     */
    public IMessage getMessage(Address anAddress, boolean aReadMode, IMessage mOutMessage) throws ProtocolException
    {
        Message msg = new Message(mOutMessage);
        msg.setParsedAddress(anAddress);
        byte[] req = msg.getRequest();
        AddressUmas addr = (AddressUmas) anAddress;
        int size = addr.getObjectSize();
        int block, offset;
        // Example: descriptor mOffset 100, mBase 0; %MW10 (size 2) gives 100 + 10 * 2 = 120, a bit
        // at index 10 gives 110.
        if (addr.getAddressType() == STD) {
            ObjAdrDescr descr = pObjAdrDescr[addr.getObjectType()];
            block = descr.mBlock;
            offset = descr.mOffset + (addr.getOffset() - descr.mBase) * (size == 1 ? 1 : 2);
        } else {
            block = addr.getBlock();
            offset = addr.getOffset();
        }
        int i = putHeader(req, aReadMode ? UmasCode.READ_BOL : UmasCode.WRITE_BOL);
        // Must match the application checksum, or the answer is a signature error.
        setLE(req, i, mAppliChecksum, 4);
        i += 4;
        req[i++] = (byte) addr.getDataType();
        req[i++] = (byte) size;
        setLE(req, i, block, 2);
        i += 2;
        // Example: offset 0x1234 gives baseOffset 0x0012 and relOffset 0x34.
        setLE(req, i, offset >> 8, 2);
        i += 2;
        req[i++] = (byte) offset;
        setLE(req, i, addr.getQuantity(), 2);
        i += 2;
        // Header only; setValue appends the value of a write.
        msg.setRequestLen(i);
        return msg;
    }

    /**
     * Appends the value to a WRITE_BOL request.
     */
    public void setValue(IMessage amessage, IData vdata) throws ProtocolException
    {
        byte[] req = amessage.getRequest();
        AddressUmas addr = (AddressUmas) ((Message) amessage).getParsedAddress();
        int qty = addr.getQuantity();
        int size = addr.getObjectSize();
        short dt = addr.getDataType();
        int i = amessage.getRequestLen();
        // Each element takes size bytes after the current request length.
        for (int k = 0; k < qty; k++, i += size) {
            long v;
            // A single value is read as a scalar; a boolean goes as 0 or 1.
            if (qty == 1 && isBool(dt))
                v = vdata.getBoolean() ? 1 : 0;
            else if (qty == 1)
                v = (dt == 8) ? Float.floatToIntBits(vdata.getFloat()) : vdata.getLong();
            else if (size == 1)
                v = isBool(dt) ? (vdata.getBooleanArray()[k] ? 1 : 0) : vdata.getByteArray()[k];
            else if (size == 2)
                v = vdata.getShortArray()[k];
            else if (size == 4)
                v = (dt == 8) ? Float.floatToIntBits(vdata.getFloatArray()[k]) : vdata.getIntArray()[k];
            else
                v = vdata.getLongArray()[k];
            setLE(req, i, v, size);
        }
        // New length: header + quantity * size.
        amessage.setRequestLen(i);
    }

    public void ResponseTest(IMessage aMessageIn) throws ProtocolException
    {
        checkResponse(aMessageIn.getResponse());
    }

    /**
     * One read message per control.
     */
    public OptimizedMessage[] getOptimizedMessages(List alist, IControl[] acontrols, IMessage astuple, String handleOptim) throws ProtocolException
    {
        // No merging: each control gets its own READ_BOL, as requests carry one variable.
        OptimizedMessage[] msgs = new OptimizedMessage[acontrols.length];
        for (int j = 0; j < acontrols.length; j++) {
            OptimizedMessage opt = new OptimizedMessage();
            opt.setMessage(getMessage(acontrols[j].getParsedAddress(), true, astuple));
            opt.addElt(new IControl[] { acontrols[j] }, 1);
            msgs[j] = opt;
        }
        return msgs;
    }

    /**
     * Updates the controls of the message from a READ_BOL answer. A negative
     * answer sets their quality bad; a signature error does the same and is
     * thrown (ProtocolException BAD_SIGNATURE): the table must be read again.
     * @param mapSize a property change is fired only if >= 0
     */
    public void updateValues(OptimizedMessage ofile, byte[] dataFromNe, int mapSize) throws Exception
    {
        int offset;
        try {
            // Any failing answer marks all controls of the message bad.
            offset = checkResponse(dataFromNe);
        } catch (ProtocolException e) {
            PublishBadQuality(e.getMessage(), ofile);
            // Only a signature error goes on, so the caller can read the object table again; other
            // errors stop here.
            if (e.getStatus() == ProtocolException.BAD_SIGNATURE)
                throw e;
            return;
        }
        IControl[] ctrls = ofile.getEltList();
        // Offsets chain from one control's data to the next.
        for (int i = 0; i < ofile.nbElts; i++)
            offset = updateControl(ctrls[i], dataFromNe, offset, mapSize);
    }

    /**
     * @return the offset after the control's data
     */
    protected int updateControl(IControl ctrl, byte[] response, int offset, int vStatus)
    {
        AddressUmas addr = (AddressUmas) ctrl.getParsedAddress();
        IData data = ctrl.getDataValue();
        int qty = addr.getQuantity();
        int size = addr.getObjectSize();
        short dt = addr.getDataType();
        // A fresh value is filled so it can be compared with the current one.
        IData val = getIData(addr);
        for (int k = 0; k < qty; k++, offset += size) {
            long v = getLE(response, offset, size);
            switch (size) {
            case 1:
                if (isBool(dt)) {
                    if (qty > 1) val.getBooleanArray()[k] = (v != 0);
                    else val.setBoolean(v != 0);
                } else {
                    if (qty > 1) val.getByteArray()[k] = (byte) v;
                    else val.setByte((byte) v);
                }
                break;
            case 2:
                if (qty > 1) val.getShortArray()[k] = (short) v;
                else val.setShort((short) v);
                break;
            case 4:
                if (dt == 8) {
                    if (qty > 1) val.getFloatArray()[k] = Float.intBitsToFloat((int) v);
                    else val.setFloat(Float.intBitsToFloat((int) v));
                } else if (qty == 1 && dt == 10) {
                    val.setTime(v, IData.TYPE_TIME);
                } else {
                    if (qty > 1) val.getIntArray()[k] = (int) v;
                    else val.setInt((int) v);
                }
                break;
            default:
                if (qty > 1) val.getLongArray()[k] = v;
                else val.setLong(v);
            }
        }
        // Quality 1 marks a good read; PublishBadQuality sets 0.
        val.setQuality(1);
        // Signedness is copied from the current value before comparing.
        val.setSignedType(data.isSignedType());
        // The value is replaced and marked changed only when it differs.
        if (!val.equals(data)) {
            data.setData(val);
            ctrl.setChanged();
        }
        // A control still marked changed fires even if this read matched; vStatus below 0 updates
        // without firing.
        if (vStatus >= 0 && ctrl.isChanged())
            ctrl.firePropertyChange();
        return offset;
    }

    public void PublishBadQuality(String handleOptim, OptimizedMessage ofile)
    {
        cat.debug("UMAS: " + handleOptim);
        IControl[] ctrls = ofile.getEltList();
        for (int i = 0; i < ofile.nbElts; i++) {
            // Only a control not already bad, or one with a pending change, fires: repeated errors
            // stay quiet.
            if (ctrls[i].getDataValue().getQuality() != 0 || ctrls[i].isChanged()) {
                ctrls[i].getDataValue().setQuality(0);
                ctrls[i].firePropertyChange();
            }
        }
    }

    public IMessage getMessageToValidate(IControl ctrl, HashMap alist, IMessage arequest) throws ProtocolException
    {
        return null;
    }

    public boolean ValidCtrl(IControl ctrl, HashMap alist, IMessage aMessage) throws ProtocolException
    {
        return true;
    }

    /**
     * @return the transaction number of an answer (0 without prefix)
     */
    public int getXactNumber(byte[] messageIn) throws ProtocolException
    {
        // The answer's transaction number sits at XACT_POS.
        return XactNumberSupported() ? messageIn[UmasCode.XACT_POS] & 0xFF : 0;
    }

    /**
     * @return the transaction number of a request (0 without prefix)
     */
    public int getXactNumber(IMessage amessageIn) throws ProtocolException
    {
        return getXactNumber(amessageIn.getRequest());
    }

    public void setXactNumber(IMessage[] aMessage) throws ProtocolException
    {
        for (int i = 0; i < aMessage.length; i++)
            setXactNumber(aMessage[i]);
    }

    /**
     * Gives the request a new transaction number.
     */
    public void setXactNumber(IMessage amessage) throws ProtocolException
    {
        if (XactNumberSupported()) {
            // Shares the counter with putHeader, so a renumbered request never repeats the number
            // just used.
            mXact = (mXact % 255) + 1;
            amessage.getRequest()[UmasCode.XACT_POS] = (byte) mXact;
        }
    }
}
