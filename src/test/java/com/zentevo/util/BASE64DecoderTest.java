package com.zentevo.util;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class BASE64DecoderTest {

    @Test
    public void readsWhatTheEncoderWrites() throws IOException {
        // The lengths cover empty input, the 1- and 2-byte remainders, and several lines of text.
        int[] lengths = { 0, 1, 2, 135, 200 };
        for (int n = 0; n < lengths.length; n++) {
            byte[] data = new byte[lengths[n]];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (i * 7);
            String text = new BASE64Encoder().encode(data);
            // More than 45 bytes take more than one line, and lines are split by CRLF.
            if (data.length > 45)
                assertTrue(text.indexOf("\r\n") > 0);
            assertArrayEquals(text, data, new BASE64Decoder().decodeBuffer(text));
        }
    }

    @Test(expected = IOException.class)
    public void truncatedTextIsAnIOException() throws IOException {
        // The trailing "Q" is an incomplete group.
        new BASE64Decoder().decodeBuffer("QUJD\r\nQ");
    }
}
