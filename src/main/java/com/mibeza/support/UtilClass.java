package com.mibeza.support;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.mibeza.screen.UserRegistrationActivity;

import java.io.InputStream;

/**
 * Helpers for the CardioTrack byte stream and the patient form.
 * The device sends frames of three bytes [marker, hi, lo]: 0xF1 SpO2 and battery, 0xF2, 0xF3 charging
 * state, 0xF4..0xFF leads 1..12 with the value hi*256+lo.
 */
public class UtilClass {

	/** Unsigned value of a byte of the stream. */
	public static int UByte(byte b) {
		return b & 0xFF;
	}

	/** True if the value is a frame marker (0xF1..0xFF). */
	public static boolean checkFlag(int value) {
		return value >= 0xF1 && value <= 0xFF;
	}

	/** True if this byte and the byte three positions on (the next frame) are both markers. */
	public static boolean checkflags(int current, int next) {
		return checkFlag(current) && checkFlag(next);
	}

	/**
	 * Smoothing filter of a lead: moves half way from the previous output to the new sample. A lead's first sample
	 * (no previous output yet: 0) passes as it is, so the trace starts at the signal and not at half of it.
	 */
	public static int lowPass(int old, int current) {
		if (old == 0) {
			return current;
		}
		return old + (current - old) / 2;
	}

	/** @return the mobile number as a number, or 0 when it is not a valid one (10 to 15 digits, may start with +). */
	public static long checkMobileNumber(String number) {
		if (number == null)
			return 0;
		String digits = number.trim();
		if (digits.startsWith("+"))
			digits = digits.substring(1);
		if (!digits.matches("[0-9]{10,15}"))
			return 0;
		return Long.parseLong(digits);
	}

	/** SpO2 in %; the first item "" = not measured. */
	public static String[] getSPO2() {
		return range(70, 100, 1, 0);
	}

	/** Body temperature in degrees C. */
	public static String[] getDegC() {
		return range(340, 420, 1, 1);
	}

	/** Body temperature in degrees F. */
	public static String[] getDegF() {
		return range(930, 1080, 2, 1);
	}

	/** Blood sugar in mg/dl: "", "<20", "20".."600", ">600". */
	public static String[] getBlood_Sugar_Level() {
		return withLimits(range(20, 600, 1, 0), "<20", ">600");
	}

	/** Total cholesterol in mg/dl: "", "<100", "100".."400", ">400". */
	public static String[] getBlood_Cholesterol_Level() {
		return withLimits(range(100, 400, 1, 0), "<100", ">400");
	}

	// "" followed by from..to (in tenths when decimals is 1)
	private static String[] range(int from, int to, int step, int decimals) {
		String[] items = new String[(to - from) / step + 2];
		items[0] = "";
		for (int i = 1, v = from; v <= to; i++, v += step) {
			items[i] = decimals == 0 ? String.valueOf(v) : (v / 10) + "." + (v % 10);
		}
		return items;
	}

	private static String[] withLimits(String[] values, String below, String above) {
		String[] items = new String[values.length + 2];
		items[0] = values[0];
		items[1] = below;
		System.arraycopy(values, 1, items, 2, values.length - 1);
		items[items.length - 1] = above;
		return items;
	}

	/** Switches Bluetooth on or off. @return false when the device has no Bluetooth. */
	@SuppressWarnings("MissingPermission")
	public boolean enableBluetooth(boolean on) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return false;
		try {
			if (on && !adapter.isEnabled())
				return adapter.enable();
			if (!on && adapter.isEnabled())
				return adapter.disable();
			return true;
		} catch (SecurityException e) {
			Log.e("UtilClass", e.getMessage());
			return false;
		}
	}

	/** The lines of the stream joined: UserRegistrationActivity's reading of its answers. */
	public StringBuilder inputStreamToString(InputStream is) {
		return UserRegistrationActivity.inputStreamToString(is);
	}
}
