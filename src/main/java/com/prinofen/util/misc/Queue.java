/*
 * Holds objects in a fixed-size circular array shared between threads through this object's
 * monitor: put blocks while the array is full, get never blocks and returns null when empty, and
 * sync blocks until something is queued. An element that is itself a Queue is drained one item per
 * get, and its slot is released only once it is empty. Head, tail and count always move together,
 * and writeExternal and readExternal carry all four fields so a copy resumes at the same
 * positions.
 */
package com.prinofen.util.misc;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Category;

public class Queue implements Externalizable {

    private static final long serialVersionUID = 10000L;
    static final private Category cat = Category.getInstance(Queue.class .getName());

    /**
     * Left null by the no-argument constructor, which Externalizable needs; readExternal then
     * supplies the array.
     */
    Object[] table; // file elements contents
    int head = 0;   // first element to pop
    int tail = 0;   // next element to fill
    int count = 0;  // count of element in the queue

    public Queue(){
        super();
    }

    /** instanciate the queue with a fixed size
     * @param size  the size allocated to the queue
     */
    public Queue(int size) {
        super();
        table = new Object[size];
    }

    /**
     *  Insert the object passed as parameter at the end of the queue
     * @param o    The object to insert into the queue
     */
    public synchronized void put(Object o) {
        // An interrupt while waiting returns without inserting, so the object is not queued.
        while (count >= table.length) {
            try {
                cat.debug("Queue full, waiting free space");
                this.wait();
            } catch(InterruptedException e) {
                return;
            }
        }

        // Tail wraps to zero; with capacity 4, tail 3 becomes 4 and then 0.
        table[tail] = o;
        tail++;
        if (tail >= table.length) {
            tail = 0;
        }
        // Wakes one thread waiting on this monitor, which may be a blocked put, a pair put or a
        // sync caller.
        this.notify();
        cat.debug("notify free space");
        count++;
    }

    public synchronized void put(Object method, Object args){
        // Waits for two free slots so both inner puts succeed without waiting, and the pair stays
        // adjacent because the monitor is held throughout; with capacity 4 it waits while count is
        // 3 or more.
        while (count >= table.length - 1) {
            try {
                cat.debug("Queue full, waiting free space");
                this.wait();
            } catch(InterruptedException e) {
                return;
            }
        }

        this.put(method);
        this.put(args);
    }

    /**
     * Pop the first object of the queue
     * @return  The first object of the queue
     */
    public synchronized Object get() {
        if (count > 0) {
            Object o = table[head];
            Object o2 = null;
            boolean resetOldObject = false;

            // A nested queue that is already empty yields null and its slot is freed at once.
            if (o instanceof Queue) {
                if (((Queue)o).size() != 0)
                    o2 = ((Queue)o).get();

                if (((Queue)o).size() == 0)
                    resetOldObject = true;
            } else {
                o2 = o;
                resetOldObject = true;
            }

            if (resetOldObject == true) {
                table[head] = null;

                head++;
                if (head >= table.length) {
                    head = 0;
                }
                count--;
            }

            // Exactly two free slots is what a pair put waits for, and zero frees every slot; with
            // capacity 4 this fires when count drops to 2.
            if (count == table.length-2 || count == 0) {
                this.notify();
                cat.debug("notify free space");
            }
            return o2;
        }
        return null;
    }

    public synchronized void sync(){
        while (count <= 0) {
            try {
                this.wait();
            } catch(InterruptedException e) {
                return;
            }
        }
    }


    /**
     *  Return the count of element in the queue
     * @return
     */
    public int size() {
        // Read without the monitor, so the value may lag behind concurrent puts and gets.
        return this.count;
    }

    public boolean isEmpty(){
        return (this.count == 0);
    }

    public synchronized void clear() {
        Object obj = null;

        // Nested queues are cleared too, and notifyAll wakes every blocked put since all slots are
        // now free.
        for (int i=0; i<table.length; i++) {
            obj = table[i];

            if (obj instanceof Queue) {
                ((Queue)obj).clear();
            }
            obj = null;
            table[i] = null;
        }

        head = 0;
        tail = 0;
        count = 0;
        this.notifyAll();
    }

    public synchronized String toString(){
        Object obj = null;
        StringBuffer sb = new StringBuffer("Queue contents :\n");

        if (head < tail) {
            for (int i=head; i<tail; i++){
                obj = table[i];

                if (obj instanceof Queue) {
                    sb.append(obj.toString());
                } else {
                    sb.append(obj.toString());
                }

                sb.append("\n");
            }
        } else {
            // The wrapped case prints from head to the array end and then from zero up to tail.
            for (int i=head; count > 0 && i<table.length; i++){
                obj = table[i];

                if (obj instanceof Queue) {
                    sb.append(obj.toString());
                } else {
                    sb.append(obj.toString());
                }

                sb.append("\n");
            }

            for (int i=0; i<tail; i++){
                obj = table[i];

                if (obj instanceof Queue) {
                    sb.append(obj.toString());
                } else {
                    if (obj != null)
                        sb.append(obj.toString());
                    else
                        sb.append("object is null");
                }
                sb.append("\n");
            }
        }

        return sb.toString();
    }


    //------------------------------------------------------------------------

    public synchronized void readExternal(ObjectInput in)
                                        throws IOException {
        try {
	  // Fields are read in the same order writeExternal writes them.
	  head        = in.readInt();
	  tail        = in.readInt();
	  count       = in.readInt();
	  table       = (Object[])in.readObject();
        } catch (ClassNotFoundException ce) {
          System.out.println(ce);
        }
    }

    public synchronized void writeExternal(ObjectOutput out)
                                        throws IOException {
      out.writeInt(head);
      out.writeInt(tail);      
      out.writeInt(count);
      out.writeObject(table);
    }
}
