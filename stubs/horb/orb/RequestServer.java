// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * Serves one accepted connection: reads the connect request, finds the
 * registered object (asking the activator for an unknown name), makes its
 * skeleton, then dispatches the calls until the client goes.
 */
public class RequestServer implements Runnable
{
	private static IActivator activator = null;

	private Socket socket;

	public RequestServer(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Sets the object asked to create the objects of unknown names.
	 */
	public static void activation(IActivator anActivator)
	{
		activator = anActivator;
	}

	public void run()
	{
		HORBServer.connections.addElement(socket);
		String client = socket.getInetAddress().getHostAddress();
		Skeleton skeleton = null;
		try {
			IOCI ioci = new IOCI(socket);
			skeleton = accept(ioci);
			if (skeleton == null) {
				return;
			}
			while (true) {
				ioci.readFrame();
				short classNo = ioci.recvShort();
				short methodNo = ioci.recvShort();
				if (methodNo == IOCI.RELEASE) {
					skeleton.objectReleasedHook();
					break;
				}
				skeleton.dispatch(ioci, classNo, methodNo);
				// an answer the skeleton left unsent
				if (ioci.pending()) {
					ioci.kick();
				}
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			if (HORBServer.debugging()) {
				e.printStackTrace();
			}
		} finally {
			if (skeleton != null) {
				skeleton.clientEndHook(client);
			}
			HORBServer.connections.removeElement(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads the connect request and answers it.
	 *
	 * @return the skeleton serving the object, null when there is none
	 */
	private Skeleton accept(IOCI ioci) throws IOException
	{
		ioci.readFrame();
		String name = ioci.recvString();
		String className = ioci.recvString();
		ioci.recvShort();
		ioci.recvShort();
		ioci.username = ioci.recvString();
		ioci.identification = ioci.recvObject(className, new Goldberg());

		HORBServer.Registration r;
		try {
			r = HORBServer.getRegistration(name);
		} catch (NoObjectException e) {
			if (activator != null) {
				activator.activate(name);
			}
			try {
				r = HORBServer.getRegistration(name);
			} catch (NoObjectException e2) {
				ioci.sendStatus((short) 1);
				ioci.kick();
				return null;
			}
		}
		Skeleton skeleton;
		try {
			skeleton = (Skeleton) r.skeletonClass.newInstance();
			skeleton.setObject(r.object);
		} catch (Throwable e) {
			ioci.sendStatus((short) 11);
			ioci.sendString(e.toString());
			ioci.kick();
			return null;
		}
		ioci.sendStatus((short) 0);
		ioci.sendString(socket.getLocalAddress().getHostAddress());
		ioci.sendInt(HORBServer.getProcessID());
		ioci.sendInt(r.objectID);
		ioci.kick();
		return skeleton;
	}
}
