package com.mibeza.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilClassTest {

    /** Frames [marker, hi, lo] as the device sends them: lead I, lead II, SpO2/battery, lead I again. */
    static final byte[] STREAM = {(byte) 0xF4, 0x01, 0x2C, (byte) 0xF5, (byte) 0xF6, 0x10, (byte) 0xF1, 0x5A, 0x62, (byte) 0xF4, 0x01, 0x30};

    @Test
    public void framesOfByteStreamAreFoundAndDecoded() {
        // every frame start is a marker followed by one 3 bytes on; a value byte that looks like a marker
        // (0xF6 as hi byte of lead II) is not taken for one, since 3 bytes on is no marker
        for (int j = 0; j + 3 < STREAM.length; j++) {
            int q = UtilClass.UByte(STREAM[j]);
            // Expected true exactly at multiples of 3, the frame starts.
            assertEquals("byte " + j, j % 3 == 0, UtilClass.checkflags(q, UtilClass.UByte(STREAM[j + 3])));
        }
        assertTrue(UtilClass.checkFlag(UtilClass.UByte(STREAM[4])));
        // 0xF6 passes checkFlag on its own, so only the pairing check above keeps it from being
        // taken for a marker. As data it is hi * 256 + lo.
        assertEquals(0xF6 * 256 + 0x10, UtilClass.UByte(STREAM[4]) * 256 + UtilClass.UByte(STREAM[5]));
        assertEquals(300, UtilClass.UByte(STREAM[1]) * 256 + UtilClass.UByte(STREAM[2]));
        assertFalse(UtilClass.checkFlag(0xF0));
        assertTrue(UtilClass.checkFlag(0xF1) && UtilClass.checkFlag(0xFF));
    }

    @Test
    public void leadFilterSmoothsAndSettles() {
        // a lead's first sample (no output yet) passes as it is; a step is followed half way, then settles on it
        assertEquals(2048, UtilClass.lowPass(0, 2048));
        assertEquals(300, UtilClass.lowPass(300, 300));
        int out = UtilClass.lowPass(300, 400);
        assertEquals(350, out);
        for (int i = 0; i < 20; i++) out = UtilClass.lowPass(out, 400);
        // After 21 steps toward 400 the output is within 1, so integer rounding must not stall the
        // filter short of its target.
        assertTrue(Math.abs(400 - out) <= 1);
        assertEquals(-50, UtilClass.lowPass(-100, 0));
    }

    @Test
    public void mobileNumberCheckAnswersZeroWhenInvalid() {
        assertEquals(9876543210L, UtilClass.checkMobileNumber("9876543210"));
        // Outer spaces and a leading + are accepted, and the country code stays in the number.
        assertEquals(919876543210L, UtilClass.checkMobileNumber(" +919876543210 "));
        assertEquals(0, UtilClass.checkMobileNumber("98765"));
        assertEquals(0, UtilClass.checkMobileNumber("98765abcde"));
        // An inner space makes the number invalid, unlike outer spaces.
        assertEquals(0, UtilClass.checkMobileNumber("98765 43210"));
        assertEquals(0, UtilClass.checkMobileNumber("0000000000"));
        assertEquals(0, UtilClass.checkMobileNumber(""));
    }

    @Test
    public void meterReadingsFindTheirSpinnerItem() {
        // MainActivity selects index 1 below the range, the last item above it, else the item equal to the value
        List<String> sugar = Arrays.asList(UtilClass.getBlood_Sugar_Level());
        assertEquals("<20", sugar.get(1));
        assertEquals(">600", sugar.get(sugar.size() - 1));
        // Every whole value in the range needs its own item, or a reading would select nothing.
        for (int v = 20; v <= 600; v++) assertTrue(sugar.contains(String.valueOf(v)));
        List<String> cholesterol = Arrays.asList(UtilClass.getBlood_Cholesterol_Level());
        assertEquals("<100", cholesterol.get(1));
        assertEquals(">400", cholesterol.get(cholesterol.size() - 1));
        for (int v = 100; v <= 400; v++) assertTrue(cholesterol.contains(String.valueOf(v)));
    }
}
