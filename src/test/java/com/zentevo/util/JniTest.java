package com.zentevo.util;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Off the module (no hardware file, no library) the NTP calls read the local clock.
 */
public class JniTest {

    @Test
    public void ntpHoursOffTheModuleAreHoursOfTheDay() {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 15 h
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This shifts the zone by (15 - utcHour) hours so the local time is 15:xx. For example,
        // UTC 9 h gives +6 h. The hour may have moved on by the time of the call, hence >= 15.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "afternoon"));
        try {
            assertTrue(Jni.getInstance().ntpGetHours() >= 15);
        } finally {
            // Restores the default zone for the other tests.
            TimeZone.setDefault(zone);
        }
    }
}
