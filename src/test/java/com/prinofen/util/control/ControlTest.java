package com.prinofen.util.control;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ControlTest {

    /**
     * Control must survive Java serialization with name, address and rate id intact; any of them
     * left out of the serialized form comes back null or zero.
     */
    @Test
    public void controlReadsBackFromAnObjectStream() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new Control("level", "%MW10", 3));
        out.close();
        Control c = (Control) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("level", c.getName());
        assertEquals("%MW10", c.getAddress());
        assertEquals(3, c.getRateId());
    }
}
