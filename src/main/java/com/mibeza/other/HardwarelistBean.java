package com.mibeza.other;

/**
 * A CardioTrack device: its id and its Bluetooth address (table add_hardware).
 */
public class HardwarelistBean {

    private String hardware_id;
    private String bluetooth_id;

    public String getHardware_id() {
        return hardware_id;
    }

    public void setHardware_id(String hardware_id) {
        this.hardware_id = hardware_id;
    }

    public String getBluetooth_id() {
        return bluetooth_id;
    }

    public void setBluetooth_id(String bluetooth_id) {
        this.bluetooth_id = bluetooth_id;
    }
}
