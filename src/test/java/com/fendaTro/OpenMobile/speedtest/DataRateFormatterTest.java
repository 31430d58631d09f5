package com.fendaTro.OpenMobile.speedtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataRateFormatterTest {

    @Test
    public void picksMbpsFromOneMegabitUpAndKbpsBelow() {
        DataRateFormatter fast = new DataRateFormatter(DataRateConverter.convert(2097152));
        assertEquals("", fast.getUnit());
        assertEquals(2.0, fast.getDataRate(), 1e-9);
        assertEquals("Mbps", fast.getUnit());

        DataRateFormatter slow = new DataRateFormatter(DataRateConverter.convert(512 * 1024));
        assertEquals(512.0, slow.getDataRate(), 1e-9);
        assertEquals("Kbps", slow.getUnit());
    }
}
