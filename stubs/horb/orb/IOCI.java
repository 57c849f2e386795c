// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import horb.orb.transport.HORBObjectInputStream;
import horb.orb.transport.HORBTransport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * One TCP connection to one remote object: one per proxy on the client side,
 * one per accepted connection on the server side.
 * <p>
 * Every request and every answer travels as one frame (int length, bytes),
 * sent by kick().
 * Connect request: object name, class name, major, minor, user name,
 * identification; answer: status (0 ok, 1 no such object, 11 no skeleton and
 * a message), then the object's host address, process id and object id.
 * Call: class number, method number, the arguments; answer: status, then the
 * value (0), nothing (2), the exception (3, 11) or a message (4).
 * A one-way call has no answer; method -1 releases the object (no answer).
 * Strings and arrays: int length (-1 for null), then the elements; objects
 * by value with Java serialization.
 */
public class IOCI
{
	static final short RELEASE = -1;

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	private ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private DataOutputStream send = new DataOutputStream(frame);
	private DataInputStream recv;

	private short status;

	String username;
	Object identification;

	public IOCI()
	{
	}

	IOCI(Socket socket) throws IOException
	{
		open(socket);
	}

	private void open(Socket socket) throws IOException
	{
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	Socket getSocket()
	{
		return socket;
	}

	/**
	 * Connects to the object named by the url.
	 *
	 * @return the url with the identity of the object
	 */
	public HorbURL connect(HorbURL url, String className, short major, short minor,
			String user, Object ident, short connType, Object unused)
	{
		try {
			release();
			open(HORBTransport.open(url.host, url.getPort(), HORBServer.clientTimeout));
			username = user;
			identification = ident;
			frame.reset();
			sendString(url.name);
			sendString(className);
			send.writeShort(major);
			send.writeShort(minor);
			sendString(user);
			sendObject(ident, "java.lang.Object", null);
			kick();
			readFrame();
			status = recv.readShort();
			if (status == 1) {
				release();
				throw new NoObjectException(url.name);
			}
			if (status != 0) {
				String message = recvString();
				release();
				throw new HORBException(message);
			}
			String host = recvString();
			int processID = recv.readInt();
			return new HorbURL(url.getURL(), host, processID, recv.readInt());
		} catch (IOException e) {
			release();
			throw new NetException(e);
		}
	}

	public void methodStart() throws IOException
	{
		if (socket == null) {
			throw new IOException("not connected");
		}
		frame.reset();
		recv = null;
	}

	public void selectMethod(int classNo, int methodNo) throws IOException
	{
		send.writeShort(classNo);
		send.writeShort(methodNo);
	}

	/**
	 * Sends what was written since the last kick as one frame.
	 */
	public void kick() throws IOException
	{
		if (out == null) {
			throw new IOException("not connected");
		}
		out.writeInt(frame.size());
		frame.writeTo(out);
		out.flush();
		frame.reset();
	}

	/**
	 * Waits for the next frame.
	 */
	void readFrame() throws IOException
	{
		int length = in.readInt();
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		recv = new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * @return whether something was written and not yet sent
	 */
	boolean pending()
	{
		return frame.size() > 0;
	}

	short recvShort() throws IOException
	{
		return recv.readShort();
	}

	/**
	 * Reads the answer of a call and its status.
	 *
	 * @exception RemoteException the status is not 0; recvException gives the error
	 */
	public void recvStatus() throws IOException
	{
		readFrame();
		status = recv.readShort();
		switch (status) {
			case 0:
				return;
			case 2:
				throw new RemoteException("no such method");
			case 3:
				throw new RemoteException("the remote method threw an exception");
			case 4:
				throw new RemoteException("the arguments could not be read");
			case 11:
				throw new RemoteException("the remote object could not be made");
			default:
				throw new RemoteException("remote status " + status);
		}
	}

	/**
	 * Reads the error that follows the last status.
	 */
	public Object recvException() throws IOException
	{
		if (recv == null) {
			return null;
		}
		switch (status) {
			case 2:
				return new NoMethodException("no such method");
			case 4:
				return recvString();
			case 3:
			case 11:
				String text = recvString();
				Object exception = null;
				try {
					exception = recvObject("java.lang.Throwable", new Goldberg());
				} catch (IOException e) {
				}
				return exception != null ? exception : text;
			default:
				return null;
		}
	}

	/**
	 * Ends a call; drops what of the answer was not read.
	 */
	public void methodEnd()
	{
		recv = null;
	}

	/**
	 * Tells the server the proxy is done with the object.
	 */
	public void releaseObject()
	{
		if (socket == null) {
			return;
		}
		try {
			frame.reset();
			send.writeShort(0);
			send.writeShort(RELEASE);
			kick();
		} catch (IOException e) {
		}
	}

	/**
	 * Closes the connection.
	 */
	public void release()
	{
		if (socket != null) {
			HORBTransport.close(socket);
		}
		socket = null;
		in = null;
		out = null;
		recv = null;
	}

	public void sendStatus(short status) throws IOException
	{
		send.writeShort(status);
	}

	/**
	 * Sends the text of the exception, then the exception itself when it can
	 * be serialized.
	 */
	public void sendException(Throwable e) throws IOException
	{
		sendString(e.toString());
		try {
			sendObject(e, "java.lang.Throwable", null);
		} catch (IOException x) {
			sendObject(null, "java.lang.Throwable", null);
		}
	}

	public void sendString(String s) throws IOException
	{
		sendByteArray(s == null ? null : s.getBytes("UTF-8"));
	}

	public String recvString() throws IOException
	{
		byte[] bytes = recvByteArray();
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	public void sendInt(int i) throws IOException
	{
		send.writeInt(i);
	}

	public int recvInt() throws IOException
	{
		return recv.readInt();
	}

	public void sendBoolean(boolean b) throws IOException
	{
		send.writeBoolean(b);
	}

	public boolean recvBoolean() throws IOException
	{
		return recv.readBoolean();
	}

	public void sendStringArray(String[] array) throws IOException
	{
		if (array == null) {
			send.writeInt(-1);
			return;
		}
		send.writeInt(array.length);
		for (int i = 0; i < array.length; i++) {
			sendString(array[i]);
		}
	}

	public String[] recvStringArray() throws IOException
	{
		int length = recv.readInt();
		if (length < 0) {
			return null;
		}
		String[] array = new String[length];
		for (int i = 0; i < length; i++) {
			array[i] = recvString();
		}
		return array;
	}

	public void sendByteArray(byte[] bytes) throws IOException
	{
		if (bytes == null) {
			send.writeInt(-1);
			return;
		}
		send.writeInt(bytes.length);
		send.write(bytes);
	}

	public byte[] recvByteArray() throws IOException
	{
		int length = recv.readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		recv.readFully(bytes);
		return bytes;
	}

	/**
	 * Sends an object by value (Java serialization). Nothing is written when
	 * the object cannot be serialized.
	 */
	public void sendObject(Object object, String className, Loopy loopy) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream stream = new ObjectOutputStream(bytes);
		stream.writeObject(object);
		stream.close();
		sendByteArray(bytes.toByteArray());
	}

	/**
	 * Receives an object sent by value. A proxy among it connects again, as
	 * the user of this connection.
	 */
	public Object recvObject(String className, Goldberg goldberg) throws IOException
	{
		HORBObjectInputStream stream = new HORBObjectInputStream(new ByteArrayInputStream(recvByteArray()));
		stream.username = username;
		stream.identification = identification;
		try {
			return stream.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
	}
}
