/*
 * Loads destination, source and scan count settings from a text resource fetched through
 * HttpURLConnection. Each line is split on spaces into KEY = VALUE triples, with DEST, SOURCE and
 * SCAN matched case-insensitively. DEST and SOURCE values go through AddressXWAY.parse, and a
 * later line replaces an earlier one.
 */
package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

class ConfigurationXWAY {

    AddressXWAY dest, source;
    int scansNumber;

    ConfigurationXWAY(URL urlAdrs)
        throws DriverException {
        HttpURLConnection connection = null;
            BufferedReader in = null;
        try {

            connection = (HttpURLConnection) urlAdrs.openConnection();

            // A content length of -1, meaning the length is unknown, is treated as a connection
            // failure before any reading.
            if (connection.getContentLength() == -1)
            {
                throw new DriverException("Could not connect to XWAY " +
                                                 "configuration file : [" + urlAdrs +
                                                 "]");
            }

            in = new BufferedReader(
                new InputStreamReader(
                        connection.getInputStream()));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {

                inputLine=inputLine.trim();

                if (inputLine==null || inputLine.length()<=0) continue;

                // Only the space character separates tokens, so DEST=1.2 is one unrecognised token
                // and is skipped. A key at the end of a line makes nextToken throw
                // NoSuchElementException, which is not caught.
                StringTokenizer st = new StringTokenizer(inputLine, " ");
                while (st.hasMoreTokens()) {

                    String key = st.nextToken();

                    if (key.toUpperCase().equals("DEST")) {

                            // If the token after the key is not =, it is consumed, and the
                            // intended value is then read as the next key.
                            if(st.nextToken().equals("="))
                                dest = AddressXWAY.parse(st.nextToken());
                            continue;
                    }

                    if (key.toUpperCase().equals("SOURCE")) {

                            if(st.nextToken().equals("="))
                                source = AddressXWAY.parse(st.nextToken());
                        continue;
                    }

                    if (key.toUpperCase().equals("SCAN")) {

                            if(st.nextToken().equals("="))
                                try{
                                    // A bad count is ignored, leaving scansNumber at its previous
                                    // value, which is 0 if none was read.
                                    scansNumber=Integer.parseInt(st.nextToken());
                                } catch(Exception e){ }
                        continue;
                    }
                }

            }
        }
        catch (IOException ioe) {
            throw new DriverException("IOException :"+ioe.getMessage());
        }
        finally{
            // Closes the reader and disconnects whether parsing succeeded or threw, swallowing
            // errors from either step.
            try{
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }

            }catch(Exception e){}
        }
    }
}
