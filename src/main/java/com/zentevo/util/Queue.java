/*
 * Implements a bounded ring buffer guarded by the instance monitor. put waits while the buffer is
 * full, putNoWait drops and logs instead, and get takes from head and wakes blocked producers. A
 * slot holding another Queue is drained one element per get and freed only once that inner queue
 * is empty. Indices, count and array are saved and restored through Externalizable.
 */
package com.zentevo.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Category;

/**
 * Class <CODE>Queue</CODE> implements a fixed-size circular queue.
 * Elements that are themselves queues are drained one element at a time by <CODE>get()</CODE>.
 */

public class Queue implements Externalizable
{

   private static final long serialVersionUID = 10000;

	/** Log4j Category */
	private static final Category cat = 
		Category.getInstance(Queue.class.getName());

	/**
	 * head is the next slot read, tail the next slot filled, and count the occupied slots. head
	 * equals tail both when empty and when full.
	 */
	Object [] table;

	int head = 0;
	int tail = 0;
	int count = 0;
	boolean queueIsFull = false;

	/**
	 * Leaves table null until readExternal restores it; Externalizable needs this public
	 * no-argument constructor.
	 */
	public Queue()  {}

	public Queue(int size)
	{
		table = new Object [size];
	}

	public synchronized void put(Object element) 
	{
		while ( count >= table.length )
		{
			try
			{
				cat.debug("Queue full, waiting free space");
				wait();
			}
			catch (InterruptedException e) { return;}
		}
		
		table[tail] = element;  
		tail++;
		if ( tail >= table.length) tail = 0;
		count++;
	}

	public synchronized boolean putNoWait(Object element)
	{
		if ( count >= table.length )
		{
			// queueIsFull limits the loss log to once per full spell; the next successful insert
			// clears it.
			if(!queueIsFull) cat.error("Queue is full, messages lost");
			queueIsFull=true;
			return false;
		}
		else
		{
			queueIsFull=false;
			table[tail] = element; 
			tail++;
			if ( tail >= table.length) tail = 0;
			count++;
			return true;
		}
	}

	public synchronized boolean putNoWait(Object element1, Object element2)
	{
		// Requires two free slots, so both elements go in or neither does.
		if ( count >= table.length-1 )
		{
			if(!queueIsFull) cat.error("Queue is full, messages lost");
			queueIsFull=true;
			return false;
		}
		else
		{
			queueIsFull=false;
			putNoWait(element1);
			putNoWait(element2);
			return true;
		}
	}

	public synchronized void put(Object element1, String element2) 
	{
		while ( count >= table.length-1 )
		{
			try
			{
				cat.debug("Queue full, waiting free space");
				wait();
			}
			catch (InterruptedException e) { return;}
		}
		// The monitor is still held, so neither put waits and no other thread takes the freed
		// slots in between.
		put(element1);
		put(element2);
	}

	public synchronized Object get()
	{
		if ( count > 0 )
		{
			Object temp = table[head]; 
			Object ret = null;
			boolean use=true;
			// The outer slot advances only when the inner queue is empty after the take. An inner
			// queue that was already empty returns null and is discarded.
			if(temp instanceof Queue)
			{
				if(!((Queue)temp).isEmpty()) ret = ((Queue)temp).get();
				if(((Queue)temp).isEmpty()) use = true;
				else use=false;
			}
			else
			{
				ret=temp;
				use=true;
			}
			if(use)
			{
				table[head] = null;
				head++;
				if ( head >= table.length) head = 0;
				count--;
			}
			// length-1 frees room for single puts, length-2 for pair puts. With 10 slots, a get
			// dropping count from 10 to 9 releases a blocked put.
			if(count==table.length-1 || count==table.length-2 || count==0) { notifyAll(); cat.debug("notify free space");}
			return ret;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Counts non-null slots, including inner queue sizes, without taking the lock.
	 */
	public int size()
	{
		int count=0;
		Object temp=null;
		for(int i=0; i<table.length; i++)
		{
			temp=table[i];
			if(temp!=null)
			{
				if(temp instanceof Queue) count+=((Queue)temp).size();
				else count++;
			}
		}
		return count;
	}

	public boolean isEmpty() 
	{
		return (count == 0);
	}

	public synchronized void clear()
	{
		Object temp=null;
		for(int i=0; i<table.length;i++)
		{
			temp=table[i];
			if(temp instanceof Queue) ((Queue)temp).clear();
			temp=null;
			table[i]=null;
		}

		head = 0;
		tail = 0;
		count = 0;
		notifyAll();
	}

	public synchronized String toString()
	{
		StringBuffer tmpStr = new StringBuffer("Queue contents :\n");
		Object temp=null;
		if ( head < tail )
		{
			for ( int i = head; i < tail; i++ )
			{
				temp = table[i];
				if(temp instanceof Queue) ((Queue)temp).toString();
				else tmpStr.append(temp.toString());
				tmpStr.append("\n");
			}
		}
		else
		{
			for ( int i = head; i < count; i++ )
			{
				temp = table[i];
				if(temp instanceof Queue) ((Queue)temp).toString();
				else tmpStr.append(temp.toString());
				tmpStr.append("\n");
			}

			for ( int i = 0; i < tail; i++ )
			{
				temp = table[i];
				if(temp instanceof Queue) ((Queue)temp).toString();
				else
				{
					if(temp!=null) tmpStr.append(temp.toString());
					else tmpStr.append("object is null");
				}
				tmpStr.append("\n");
			}
		}

		return tmpStr.toString();
	}

	/**
	 * Read a Queue 
	 * @param in ObjectInput An ObjectInput stream from which the state should be read
	 */	
	public synchronized void readExternal(ObjectInput in) throws IOException
	{
		try
		{
			// Field order must match writeExternal. queueIsFull is not stored.
			head = in.readInt();
			tail = in.readInt();
			count = in.readInt();
			table = (Object[])in.readObject();
		}
		catch (ClassNotFoundException ex)
		{
			System.out.println(ex);
		}
	}

	/**
	 * Write a Queue
	 * @param out ObjectOutput An ObjectOutput stream to which the state should be written
	 */	
	public synchronized void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(head);
		out.writeInt(tail);
		out.writeInt(count);
		out.writeObject(table);
	}

} // class Queue
