// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel: a session on a multicast group over a MulticastSocket,
// pinned to the loopback interface, without the repair of lost packets.
package inria.net.lrmp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Hashtable;
import java.util.Random;

/**
 * A member of a multicast group. Each datagram carries the id of its sender, a
 * sequence number and its kind; the receiving thread hands the packets of the other
 * members to the event handler of the profile in the order they were sent (the
 * member's own packets are dropped), reports a gap as the event 1 and the departure
 * of a member as the event 2.
 */
public class Lrmp
{
	private static final byte DATA = 0;
	private static final byte BYE = 1;
	// room for bursts of packets while the handler works (the system may grant less)
	private static final int RECEIVE_BUFFER = 4 * 1024 * 1024;

	private InetSocketAddress group;
	private NetworkInterface netIf;
	private MulticastSocket socket;
	private LrmpEventHandler handler;
	private int id;
	private int sequence = 0;
	private Hashtable senders = new Hashtable(); // Integer id -> LrmpEntity
	private Thread receiver;
	private volatile boolean running = false;

	public Lrmp(String groupAddress, int port, int ttl, LrmpProfile profile) throws LrmpException
	{
		if (ttl < 0 || ttl > 255)
			throw new LrmpException("Bad ttl " + ttl);
		handler = profile.handler;
		id = new Random().nextInt();
		try
		{
			InetAddress address = InetAddress.getByName(groupAddress);
			if (!address.isMulticastAddress())
				throw new LrmpException("Not a multicast address " + groupAddress);
			group = new InetSocketAddress(address, port);
			netIf = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
			socket = new MulticastSocket(port);
			socket.setReceiveBufferSize(RECEIVE_BUFFER);
			socket.setTimeToLive(ttl);
			socket.setLoopbackMode(false); // false: our packets reach the other members on this host
			socket.setNetworkInterface(netIf);
			socket.joinGroup(group, netIf);
		}
		catch(IOException e)
		{
			if (socket != null)
				socket.close();
			throw new LrmpException("Cannot join " + groupAddress + ":" + port + " : " + e);
		}
	}

	public synchronized void start()
	{
		if (running)
			return;
		running = true;
		receiver = new Thread("Lrmp receiver")
		{
			public void run()
			{
				receive();
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	public void stop()
	{
		synchronized (this)
		{
			if (socket.isClosed())
				return;
			running = false;
		}
		try
		{
			byte[] bye = new byte[LrmpPacket.HEADER_LEN];
			writeHeader(bye, BYE);
			socket.send(new DatagramPacket(bye, bye.length, group));
			socket.leaveGroup(group, netIf);
		}
		catch(IOException e)
		{
			// closed below anyway
		}
		socket.close();
	}

	/**
	 * packets go out in send, nothing is held back
	 */
	public void flush()
	{
	}

	public void send(LrmpPacket packet) throws LrmpException
	{
		byte[] buffer = packet.getDataBuffer();
		try
		{
			synchronized (this)
			{
				writeHeader(buffer, DATA);
				socket.send(new DatagramPacket(buffer, LrmpPacket.HEADER_LEN + packet.getDataLength(), group));
			}
		}
		catch(IOException e)
		{
			throw new LrmpException("Send failed: " + e);
		}
	}

	// call synchronized
	private void writeHeader(byte[] b, byte kind)
	{
		int seq = sequence++;
		b[0] = (byte) (id >> 24);
		b[1] = (byte) (id >> 16);
		b[2] = (byte) (id >> 8);
		b[3] = (byte) id;
		b[4] = (byte) (seq >> 24);
		b[5] = (byte) (seq >> 16);
		b[6] = (byte) (seq >> 8);
		b[7] = (byte) seq;
		b[8] = kind;
	}

	private static int readInt(byte[] b, int off)
	{
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private void receive()
	{
		while (running)
		{
			byte[] buffer = new byte[LrmpPacket.PACKET_LEN];
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(datagram);
			}
			catch(IOException e)
			{
				// the socket is closed by stop
				break;
			}
			if (datagram.getLength() < LrmpPacket.HEADER_LEN)
				continue;
			int sender = readInt(buffer, 0);
			if (sender == id)
				continue;
			int seq = readInt(buffer, 4);
			Integer key = new Integer(sender);
			LrmpEntity source = (LrmpEntity) senders.get(key);
			if (source == null)
			{
				source = new LrmpEntity(sender);
				source.lastSequence = seq - 1;
				senders.put(key, source);
			}
			if (seq - source.lastSequence <= 0)
				continue; // already seen
			boolean lost = seq - source.lastSequence > 1;
			source.lastSequence = seq;
			if (handler == null)
				continue;
			try
			{
				if (lost)
					handler.processEvent(1, new LrmpErrorEvent(source));
				if (buffer[8] == BYE)
				{
					senders.remove(key);
					handler.processEvent(2, source);
				}
				else
					handler.processData(new LrmpPacket(buffer, datagram.getLength(), source));
			}
			catch(RuntimeException e)
			{
				// the handler's fault, the session goes on
			}
		}
	}
}
