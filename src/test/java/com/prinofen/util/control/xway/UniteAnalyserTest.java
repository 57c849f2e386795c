package com.prinofen.util.control.xway;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.prinofen.util.control.ProtocolException;

public class UniteAnalyserTest {

    private final UniteAnalyser parser = new UniteAnalyser();

    private AddressUnite parse(String s) {
        return (AddressUnite) parser.parse(s);
    }

    @Test
    public void standardWord() {
        AddressUnite a = parse(" %mw100 ");
        assertEquals(AddressUniteConsts.STANDARD, a.access);
        assertEquals(100, a.ref);
        assertEquals(AddressUniteConsts.WORD, a.getDatatype());
        assertEquals(0, a.getSegment());
        assertEquals("%MW100", a.toString());
    }

    @Test
    public void occurrencesOfDoubleWords() {
        AddressUnite a = parse("%MD10:4");
        assertEquals(4, a.getQuantity());
        assertEquals(AddressUniteConsts.DWORD, a.getDatatype());
    }

    @Test
    public void rackModuleChannelWord() {
        AddressUnite a = parse("%IW104.6.7");
        assertEquals(AddressUniteConsts.IO, a.access);
        assertEquals(1, a.rack);
        assertEquals(4, a.module);
        assertEquals(6, a.channel);
        assertEquals(7, a.ref);
        assertEquals("%IW104.6.7", a.toString());
    }

    @Test
    public void rackModuleChannelBit() {
        AddressUnite a = parse("%Q203.5");
        assertEquals(AddressUniteConsts.PERIODICAL, a.access);
        assertEquals(2, a.rack);
        assertEquals(3, a.module);
        assertEquals(5, a.channel);
    }

    @Test
    public void routedFipioWord() {
        AddressUnite a = parse("%IW\\104.2.3\\5.6.7");
        assertTrue(a.isFipioAddress);
        assertEquals(1, a.rack);
        assertEquals(4, a.module);
        assertEquals(3, a.device);
        assertEquals(5, a.moduleInDevice);
        assertEquals(6, a.channelInModule);
        assertEquals(7, a.ref);
        assertEquals("%IW\\104.2.3\\5.6.7", a.toString());
    }

    @Test
    public void moduleKeywordInTheChannelField() {
        AddressUnite a = parse("%QW104.MOD.1");
        assertEquals(0xFF, a.channel);
        assertEquals("%QW104.MOD.1", a.toString());
        a = parse("%IW\\104.2.3\\5.MOD.7");
        assertEquals(0xFF, a.channelInModule);
        assertEquals("%IW\\104.2.3\\5.MOD.7", a.toString());
    }

    @Test
    public void internalWordWithRackModuleChannel() {
        AddressUnite a = (AddressUnite) parser.parse2("%MW104.1.2");
        assertEquals(AddressUniteConsts.IO, a.access);
        assertEquals(AddressUniteConsts.WORD, a.getDatatype());
        assertEquals(2, a.ref);
        assertEquals(AddressUniteConsts.IO, ((AddressUnite) parser.parse2("%MW104.1.0")).access);
    }

    @Test
    public void distinctAddressesDiffer() {
        Set keys = new HashSet();
        keys.add(new AddressUnite((short)1, (short)2, 1));
        keys.add(new AddressUnite((short)1, (short)2, 1));
        keys.add(new AddressUnite((short)1, (short)3, 1));
        assertEquals(2, keys.size());
        assertFalse(parse("%MW7").equals((Object) parse("%IW104.6.7")));
    }

    @Test
    public void rejectsWhatItCannotRead() {
        String[] bad = { "%XW1", "%K5", "%IW5", "%MW1.2", "%QW104.XYZ.1",
                         "%IW\\104.3.3\\5.6.7", "%IW\\104.2\\3.4", "%MW1:0" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail(bad[i]);
            } catch (ProtocolException e) {
            }
        }
    }
}
