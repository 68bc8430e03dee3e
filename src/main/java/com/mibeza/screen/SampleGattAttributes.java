package com.mibeza.screen;

/**
 * GATT attributes of the glucose/cholesterol meter ("Samico GL"): its data service and the characteristic that
 * notifies a reading. The service also has the read characteristic 0000fff3-...
 */
public class SampleGattAttributes {
    public static String GLUCOSE_MEASUREMENT_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String GLUCOSE_LEVEL_MEASUREMENT = "0000fff4-0000-1000-8000-00805f9b34fb";
    /**
     * The standard Client Characteristic Configuration descriptor, through which notifications of
     * a characteristic are turned on.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
