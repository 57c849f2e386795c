package com.zentevo.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TimerTest {

    @Test
    public void mainPrintsEightyDotsAndTheTime() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Timer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Accepts both \n and \r\n line ends.
        String[] lines = buf.toString().split("\r?\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("\\.{80}"));
        // The second line must be digits only.
        assertTrue(lines[1], lines[1].matches("\\d+"));
    }
}
