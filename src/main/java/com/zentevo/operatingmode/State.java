package com.zentevo.operatingmode;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.framework.IService;
import com.zentevo.framework.TFProcess;
import com.zentevo.orb.space.StateEvent;
import com.zentevo.orb.space.Topic;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Runtime state of a process.
 */
public final class State
	implements Serializable
{
	/**
	 * Kept fixed so serialized States stay readable. Because source is transient, a deserialized
	 * State has no source, and notifyState publishes nothing for it.
	 */
	private static final long serialVersionUID = 10000L;
	protected final static Category cat =
		Category.getInstance(
			State.class.getName());

	/**
	 * CREATING state.
	 */
	public static final short CREATING = 0;

	/**
	 * CREATED state.
	 */
	public static final short CREATED = 1;

	/**
	 * INITIALIZING state.
	 */
	public static final short INITIALIZING = 2;

	/**
	 * READY state.
	 */
	public static final short READY = 3;

	/**
	 * STARTING state.
	 */
	public static final short STARTING = 4;

	/**
	 * RUNNING state.
	 */
	public static final short RUNNING = 5;

	/**
	 * STOPPING state.
	 */
	public static final short STOPPING = 6;

	/**
	 * DESTROYING state.
	 */
	public static final short DESTROYING = 7;

	private int state;

	/**
	 * State code for a process to contain no errors and not to be running.
	 */
	public static final short STOPCODE = 0;

	/**
	 * State code for a process to contain no errors and to be running.
	 */
	public static final short RUNCODE = 1;

	/**
	 * State code for a process's errorCode is unset.
	 */
	public static final short NOCODE = -1;
	private int errorCode = NOCODE;

	private String error = null;
	private boolean republished = false;
	private int LastErrorCode = NOCODE;
	private IService plcObject = null;
	private String plcVariable = null;

	
	private String degradation = null;

	/**
	 * Create a state with an origin.
	 *
	 * @param Object origin for the state events.
	 */
	public State(Object o)
	{
		// Starts in CREATED.
		this(CREATED, o);
		source = o;
		if ( source != null && source instanceof IService )
		{
			// A service's "status" data names the control whose variable mirrors the error code. A
			// failed lookup leaves plcObject null, and that mirroring is then skipped.
			IData data = ((IService)source).getData("status");
			if ( data != null )
			{
				String controlName = data.getString();
				try
				{
					plcObject =
						 (IService)TFProcess.getProcess().getFinder().getObject(
							Topic.serviceTopicOfControl(controlName));
				}
				catch(Exception e) {};
				if ( plcObject != null )
				{					
					plcVariable = Topic.controlNameOfControl(controlName);
				}
			}
		}
	}

	/**
	 * Create a state with a value and an origin.
	 *
	 * @param int value 
	 * @param Object origin for the state events.
	 */
	public State(int state, Object o)
	{
		this.state = state;
		source = o;
	}

	/**
	 * Set the value of the state.
	 *
	 * @param int value of the state.
	 */
	public void setValue(int state)
	{
		this.state = state;
		notifyState();
	}

	/**
	 * Is the process started ?.
	 *
	 * @return boolean true if the process is started.
	 */
	public boolean isStarted()
	{
		return state == RUNNING;
	}

	/**
	 * Is the process destroying ?.
	 *
	 * @return boolean true if the process is destroying.
	 */
	public boolean isDestroying()
	{
		return state == DESTROYING;
	}

	/**
	 * Get the value of the state.
	 *
	 * @return int value of the state.
	 */
	public int getValue()
	{
		return state;
	}

	/**
	 * Reset the value of the state.
	 */
	synchronized public void reset()
	{
		// Does not notify and leaves errorCode unchanged.
		state = CREATED;
		degradation = null;
		error = null;
	}

	/**
	 * Is the process initialized ?.
	 *
	 * @return boolean
	 */
	public boolean isInitialized()
	{
		// True from READY upward, which also covers STARTING, RUNNING, STOPPING and DESTROYING.
		return state >= READY;
	}

	/**
 * Returns the error code.
 */
	synchronized public int getErrorCode()
	{
		return errorCode;
	}

	/**
 * Sets the errorCode.
 */
	synchronized public void setErrorCode(int aErrorCode)
	{
		// The three non-error codes clear the error text; any other code keeps it.
		if(aErrorCode == STOPCODE || aErrorCode == RUNCODE || aErrorCode == NOCODE )error = null;
		this.errorCode = aErrorCode;
		notifyState();
	}

	/**
	 * Reset error code.
	 * 
	 */
	synchronized public void resetError(int aErrorCode)
	{
		error = null;
		errorCode = STOPCODE;
		notifyState();
	}

	/**
	 * Add an error to the process.
	 *
	 * @param String error description.
	 * @return boolean success
	 */
	synchronized public boolean addError(String s)
	{
		error = s;
		notifyState();
		return true;
	}

	/**
	 * Are there errors in the process ?.
	 *
	 * @return boolean
	 */
	synchronized public boolean hasErrors()
	{
		return error != null;
	}

	/**
	 * Remove the error.
	 *
	 * @return boolean success
	 */
	synchronized public boolean removeError()
	{
		error = null;
		notifyState();
		return true;
	}

	/**
	 * Añade una degradación del servicio.
	 * 
	 * @param s descripción de la degradación.
	 * @return true si se ha añadido la degradación.
	 */
	synchronized public boolean addDegradation(String s)
	{
		degradation = s;
		notifyState();
		return true;
	}

	/**
	 * Borra la degradación del servicio.
	 * 
	 * @return true si la degradación se ha borrado.
	 */
	synchronized public boolean removeDegradation()
	{
		degradation = null;
		notifyState();
		return true;
	}

	/**
	 * ¿El servicio está degradado?.
	 * 
	 * @return si el servicio tiene alguna degradación o no.
	 */
	synchronized public boolean hasDegradation()
	{
		return degradation != null;
	}
	
	public String getError()
	{
		return error;		
	}
	
	public String getDegradation()
	{
		return degradation;		
	}
	
	public void notifyState()
	{
		try
		{
			if ( source instanceof IService )
			{
				String topic = ((IService)source).getContext().getTopic();
				StateEvent event = new StateEvent(topic);
				event.setState(this);

				// STOPCODE and RUNCODE follow the state. For example, RUNCODE set while READY is
				// published as 0, and STOPCODE set while RUNNING is published as 1. Other codes
				// pass through unchanged.
				if (errorCode == STOPCODE || errorCode == RUNCODE)
				{
					if (state == RUNNING)
					{
						errorCode = RUNCODE;
					}
					else
					{
						errorCode = STOPCODE;
					}
				}
				// A STARTING process with no code yet is treated as stopped.
				if (state == STARTING && errorCode == NOCODE)
				{
					errorCode = STOPCODE;
				}

				// Only publish in CREATED, READY, RUNNING or DESTROYING state, or with an error or degradation
				if ( state == CREATED || state == READY
					|| state == RUNNING || state == DESTROYING
					|| error != null || degradation != null)
				{
					TFProcess.getProcess().getChannel().publish(event, topic, false);
				}
				Data data = new Data();
				// The code goes to "<topic>.SSTATUS" only when it changed since the last publish.
				// LastErrorCode starts at NOCODE, so a first notify that still has NOCODE sends
				// nothing.
				if ( LastErrorCode != errorCode )
				{
					data.setInt(errorCode);
					data.setQuality(IData.QUALITY_GOOD);
					TFProcess.getProcess().getChannel().publish(data,
						topic.toString() + ".SSTATUS");

					// A control variable named SSTATUS is not written.
					if ( (plcObject != null) && (plcVariable != null)
						&& (plcVariable.equals("SSTATUS") == false) )
					{
						String code = Integer.toString(errorCode);
						plcObject.setStringValue(plcVariable, code);
					}

					LastErrorCode = errorCode;
				}
			}
		}
		catch(Exception ex)
		{
			// Publishing failures are only logged, so setters that call notifyState never throw
			// because of them.
			cat.error(ex);			
		}
	}

	/**
	 * Writes the current code to plcObject whether or not it changed, and without the
	 * STOPCODE/RUNCODE adjustment that notifyState makes.
	 */
	public void resetState()
	{
		try
		{
			if ( (source instanceof IService) && (plcObject != null) &&
				(plcVariable != null)
				&& (plcVariable.equals("SSTATUS") == false) )
			{
				String code = Integer.toString(errorCode);
				plcObject.setStringValue(plcVariable, code);
			}
		}
		catch(Exception ex)
		{
			cat.error(ex);			
		}
	}

	/**
	 * Not serialized, so a deserialized State has a null source.
	 */
	transient private Object source;

	/**
	 * Set the republication flag on a state.
	 * 
	 * @param boolean republication flag.
	 */
	public void setRepublished(boolean republished)
	{
		this.republished = republished;
	}

	/**
	 * Is the process republished ?.
	 *
	 * @return boolean if it is republished or not.
	 */
	public boolean isRepublished()
	{
		return republished;
	}

	/**
	 * Returns a string representation of this Object.
	 *
	 * @return String Object description in string format.
	 */
	public String toString()
	{

		StringBuffer sb = new StringBuffer();
		switch (state)
		{
			case CREATING :
				sb.append("state is CREATING, ");
				break;
			case CREATED :
				sb.append("state is CREATED, ");
				break;
			case INITIALIZING :
				sb.append("state is INITIALIZING, ");
				break;
			case READY :
				sb.append("state is READY, ");
				break;
			case STARTING :
				sb.append("state is STARTING, ");
				break;
			case RUNNING :
				sb.append("state is RUNNING, ");
				break;
			case STOPPING :
				sb.append("state is STOPPING, ");
				break;
			case DESTROYING :
				sb.append("state is DESTROYING, ");
				break;
			// Values outside 0..7 print as UNKNOWN.
			default :
				sb.append("state is UNKNOWN, ");
		}
		if (error == null)
		{
			sb.append("no error, ");
		}
		else
		{
			sb.append("error = " + error + ", ");
		}
		if (degradation == null)
		{
			sb.append("no degradation");
		}
		else
		{
			sb.append("degradation = " + degradation);
		}

		return sb.toString();
	}

}
