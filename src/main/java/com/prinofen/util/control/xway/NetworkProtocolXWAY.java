package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;

/**
 * classe offrant les services du protocole XWAY
 */
class NetworkProtocolXWAY
{
	int headersize;
	byte[] headtmp;
	/**
	 * Without gate 7 on either end the APDU is limited to 256 bytes. InitHeader subtracts the
	 * header size from this.
	 */
	static final int GATE0_APDU_MAXSIZE = 256;
	static final int GATE7_APDU_MAXSIZE = 1024;
	static final int APDU_MAXSIZE = 1024;
	int APDUSize;

	NetworkProtocolXWAY(AddressXWAY source, AddressXWAY dest)
	{
		int n = 0;
		int i = 0;
		int value = 0;
		int NetAddrElts = 0;
		int NodeAddrElts = 0;
		byte[] NUMAddr = null;
		byte[] FIPIOAddrPcs = null;
		byte[] FIPIOAddrLog = null;
		byte[] DestNUMAddr = null;
		byte[] DestFIPIOAddrPcs = null;
		byte[] DestFIPIOAddrLog = null;

		// Gate 7 on either end allows the 1024-byte APDU.
		if (dest.getGate() == 7 || source.getGate() == 7)
			APDUSize = APDU_MAXSIZE;
		else
			APDUSize = GATE0_APDU_MAXSIZE;

		// Fixed part: type, source station, source network/gate, destination station, destination
		// network/gate.
		headersize = 5;

		// Network and gate share one byte as two nibbles, so 0x10 or more needs a 2-byte extension
		// instead.
		if (source.getNetwork() >= 0x10)
		{
			headersize += 2; // 2 bytes: [Identifier][Network Address]
			NetAddrElts++;
		}
		if (source.getGate() >= 0x10)
		{
			headersize += 2; // 2 bytes: [Identifier][Gate Address]
			NetAddrElts++;
		}

		// NUM addresses are written as two bytes, [0] and [1], so they must hold at least 2.
		NUMAddr = source.getNUMModulesAddress();
		if (NUMAddr != null)
		{
			headersize += NUMAddr.length + 1; // 3 bytes: [Identifier][Address Ext]
			NetAddrElts++;
		}

		// FIPIO physical addresses are 2 or 3 bytes; a third byte is written only when present.
		FIPIOAddrPcs = source.getFIPIOPhysicalAddress();
		if (FIPIOAddrPcs != null)
		{
			headersize += FIPIOAddrPcs.length + 1; // 2 or 3 bytes: [Identifier][Address Ext]
			NodeAddrElts++;
		}

		FIPIOAddrLog = source.getFIPIOLogicalAddress();
		if (FIPIOAddrLog != null)
		{
			headersize += FIPIOAddrLog.length + 1; // 2 bytes: [Identifier][Address Ext]
			NodeAddrElts++;
		}

		if (dest.getNetwork() >= 0x10)
		{
			headersize += 2; // 2 bytes: [Identifier][Network Address]
			NetAddrElts++;
		}
		if (dest.getGate() >= 0x10)
		{
			headersize += 2; // 2 bytes: [Identifier][Gate Address]
			NetAddrElts++;
		}

		DestNUMAddr = dest.getNUMModulesAddress();
		if (DestNUMAddr != null)
		{
			headersize += DestNUMAddr.length + 1; // 3 bytes: [Identifier][Address Ext]
			NetAddrElts++;
		}

		DestFIPIOAddrPcs = dest.getFIPIOPhysicalAddress();
		if (DestFIPIOAddrPcs != null)
		{
			headersize += DestFIPIOAddrPcs.length + 1; // 2 or 3 bytes: [Identifier][Address Ext]
			NodeAddrElts++;
		}

		DestFIPIOAddrLog = dest.getFIPIOLogicalAddress();
		if (DestFIPIOAddrLog != null)
		{
			headersize += DestFIPIOAddrLog.length + 1; // 2 bytes: [Identifier][Address Ext]
			NodeAddrElts++;
		}

		// headersize must equal the bytes written below, in this order: network-group extensions,
		// FIPIO physical, then FIPIO logical.
		headtmp = new byte[headersize];

		// Address extensions are written after the 5 bytes of the fixed header
		i = 5;
		// Any network-group extension makes this a routed request (0xf1). Otherwise a plain
		// datagram (0xf0) is built.
		if (NetAddrElts != 0)
		{
			// Xway the station PBF
			headtmp[n++] = (byte) 0xf1; // Routing Request
			headtmp[n++] = (byte) source.getStation(); // Source Station Address PBF

			//Network PBF
			if ((value = source.getNetwork()) >= 0x10)
			{
				NetAddrElts--;
				// The counter reaches zero at the last network-group extension, which sets the
				// "last" flag in its identifier.
				headtmp[i++] = getIdentifier(1, (NetAddrElts == 0), 2); // Network Extension Identifier
				headtmp[i++] = (byte) value; // Network Address PBF
				// The network nibble is left zero because the value is carried in the extension.
				headtmp[n] = 0; // Network/Gate Address PBF
			}
			else
				headtmp[n] = (byte) (value * 0x10); // Network/Gate Address PBF

			//Gate PBF
			if ((value = source.getGate()) >= 0x10)
			{
				NetAddrElts--;
				headtmp[i++] = getIdentifier(1, (NetAddrElts == 0), 0); // Gate Extension Identifier
				headtmp[i++] = (byte) value; // Gate Address PBF
			}
			else
				headtmp[n] += (byte) value; // Network/Gate Address PBF

			n++;

			// Xway the station PBT
			headtmp[n++] = (byte) dest.getStation(); // Destination Station Address

			//Network PBT
			if ((value = dest.getNetwork()) >= 0x10)
			{
				NetAddrElts--;
				headtmp[i++] = getIdentifier(1, (NetAddrElts == 0), 3); // Network Extension Identifier
				headtmp[i++] = (byte) value; // Network Address PBT
				headtmp[n] = 0; // Network/Gate Address PBT
			}
			else
				headtmp[n] = (byte) (value * 0x10); // Network/Gate Address PBT

			// Gate PBT
			if ((value = dest.getGate()) >= 0x10)
			{
				NetAddrElts--;
				headtmp[i++] = getIdentifier(1, (NetAddrElts == 0), 1); // Gate Extension Identifier
				headtmp[i++] = (byte) value; // Gate Address PBT
			}
			else
				headtmp[n] += (byte) value; // Network/Gate Address PBT
			n++;

			if (NUMAddr != null) // Num Module Address Extension
			{
				NetAddrElts--;
				headtmp[i++] = getIdentifier(2, (NetAddrElts == 0), 4); // Extension Identifier
				headtmp[i++] = NUMAddr[0]; // Extension Address LSB
				headtmp[i++] = NUMAddr[1]; // Extension Address MSB
			}

			if (DestNUMAddr != null) // Num Module Address Extension
			{
				// The destination NUM extension is the final network-group entry, so it is always
				// flagged last.
				headtmp[i++] = getIdentifier(2, true, 5); // Extension Identifier
				headtmp[i++] = DestNUMAddr[0]; // Extension Address LSB
				headtmp[i++] = DestNUMAddr[1]; // Extension Address MSB
			}
		}
		else
		{
			// Xway the station PBF
			headtmp[n++] = (byte) 0xf0; // Datagram Request
			headtmp[n++] = (byte) source.getStation(); // Source Station Address PBF
			// Example: network 1, gate 0 packs to 0x10.
			headtmp[n++] = (byte) (source.getNetwork() * 0x10 + source.getGate()); // Network/Gate Address PBF

			headtmp[n++] = (byte) dest.getStation(); // Destination Station Address
			headtmp[n++] = (byte) (dest.getNetwork() * 0x10 + dest.getGate()); // Network/Gate Address PBT
		}

		// FIPIO Physical (Control Object) Address Extension
		if (FIPIOAddrPcs != null)
		{
			NodeAddrElts--;
			headtmp[i++] = getIdentifier(FIPIOAddrPcs.length, (NodeAddrElts == 0), 6); // Extension Identifier
			headtmp[i++] = FIPIOAddrPcs[0]; // Extension Address LSB
			headtmp[i++] = FIPIOAddrPcs[1]; // Extension Address MSB
			if (FIPIOAddrPcs.length == 3)
			{ // X1 and IX Addresses
				headtmp[i++] = FIPIOAddrPcs[2]; // Subchannel (Optional)
			}
		}

		// VERS FIPIO PBT
		if (DestFIPIOAddrPcs != null)
		{
			NodeAddrElts--;
			headtmp[i++] = getIdentifier(DestFIPIOAddrPcs.length, (NodeAddrElts == 0), 7); // Extension Identifier
			headtmp[i++] = DestFIPIOAddrPcs[0]; // Extension Address LSB
			headtmp[i++] = DestFIPIOAddrPcs[1]; // Extension Address MSB
			if (DestFIPIOAddrPcs.length == 3)
			{ // X1 and IX Addresses
				headtmp[i++] = DestFIPIOAddrPcs[2]; // Subchannel PBT (Optional)
			}
		}

		// FIPIO Logical (LAS) Address Extension
		if (FIPIOAddrLog != null)
		{
			NodeAddrElts--;
			headtmp[i++] = getIdentifier(2, (NodeAddrElts == 0), 8); // Extension Identifier
			headtmp[i++] = FIPIOAddrLog[0]; // Extension Address LSB
			headtmp[i++] = FIPIOAddrLog[1]; // Extension Address MSB
		}

		// VERS FIPIO PBT
		if (DestFIPIOAddrLog != null)
		{
			// The destination logical address is the final node-group entry, so it is always
			// flagged last.
			headtmp[i++] = getIdentifier(2, true, 9); // Extension Identifier
			headtmp[i++] = DestFIPIOAddrLog[0]; // Extension Address LSB
			headtmp[i++] = DestFIPIOAddrLog[1]; // Extension Address MSB
		}
	}

	int getHeaderSize()
	{
		return headersize;
	}
	byte getIdentifier(int len, boolean Last, int code)
	{
		// Low 3 bits hold the length, bit 3 the last flag, the high nibble the code. Example: len
		// 2, last, code 4 gives 0x4A.
		return (byte) ((byte) len | (byte) (Last ? 8 : 0) | (byte) (code * 0x10));
	}
	int map(byte[] data, int offset)
	{
		// The target needs room for offset + headersize bytes.
		System.arraycopy(headtmp, 0, data, offset, headersize);
		return headersize;
	}

	/**
	 * Returns the index of the first byte after the XWAY header and its extensions. An error flag
	 * throws with the code byte that follows.
	 */
	int unmap(byte[] data, int offset) throws DriverException
	{
		int len = 0;
		int last = 0;
		int gate = 0;
		boolean datagram = false;
		if (offset < 0 || offset + 5 > data.length)
			throw new DriverException("BAD RESPONSE LENGTH :" + data.length);
		// Bit 1 of the type byte marks an error response, bit 0 a routed one.
		boolean error = (data[offset] & 0x02) == 0x02;
		int index = offset + 5; //Skip XWAY network Header
		// Response received
		if ((data[offset] & 1) == 1)
		{ // Routed Response: skip the address extension fields
			// Each identifier is skipped with its len + 1 bytes until one has the last flag. A
			// missing last flag ends at checkIndex.
			while (last == 0)
			{
				checkIndex(data, index);
				len = data[index] & 0x7;
				last = data[index] & 0x8;
				index += len + 1;
			}
		}
		gate = data[offset + 2] & 0x0f; // Gate PBF
		// Gate 8 or 9 on either side means another extension list follows.
		datagram = (gate == 8 || gate == 9);

		gate = data[offset + 4] & 0x0f; // Gate PBT
		datagram = datagram || (gate == 8 || gate == 9);

		if (datagram) // Check Address Extension Field
		{
			last = 0;
			while (last == 0)
			{
				checkIndex(data, index);
				len = data[index] & 0x7;
				last = data[index] & 0x8;
				index += len + 1;
			}
		}
		if (error)
		{ // Return Real Error Code
			// The error code sits one byte past the extensions, so that byte is bounds-checked
			// first.
			checkIndex(data, index + 1);
			throw new DriverException(data[++index]);
		}

		return index;
	} // End unmapResponse

	private static void checkIndex(byte[] data, int index) throws DriverException
	{
		if (index < 0 || index >= data.length)
			throw new DriverException("BAD RESPONSE LENGTH :" + data.length);
	}

}
