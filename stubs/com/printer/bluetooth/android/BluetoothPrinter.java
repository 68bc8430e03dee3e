/*
 * Stand-in for the Bluetooth thermal-printer SDK (com.printer.bluetooth.android; not served by any registry here):
 * a printer reached over an RFCOMM serial-port socket. openConnection connects on its own thread and reports to the
 * Handler 100 (connecting), then 101 (connected) or 102 (failed); closeConnection reports 103 (closed). The print
 * calls write ESC/POS bytes to the socket. Not the vendor's code.
 */
package com.printer.bluetooth.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Handler;

import com.printer.bluetooth.android.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BluetoothPrinter {

    public static final int CONNECTING = 100;
    public static final int CONNECTED = 101;
    public static final int CONNECT_FAILED = 102;
    public static final int CONNECTION_CLOSED = 103;

    /** setPrinter commands: feed n lines, set the line spacing to n dots, align (0 left, 1 centre, 2 right). */
    public static final int FEED_LINES = 1;
    public static final int LINE_SPACING = 10;
    public static final int ALIGN = 13;

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String DEFAULT_ENCODING = "GBK";

    private final BluetoothDevice device;
    private PrinterType printerType = PrinterType.TIII;
    private Handler handler;
    private String encoding;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void setCurrentPrintType(PrinterType type) {
        printerType = type;
    }

    public PrinterType getCurrentPrintType() {
        return printerType;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The charset printText encodes with; null for GBK. */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getPrinterName() {
        return device.getName();
    }

    public String getMacAddress() {
        return device.getAddress();
    }

    private void report(int what) {
        if (handler != null) {
            handler.obtainMessage(what).sendToTarget();
        }
    }

    /** Connects on a new thread, reporting 100, then 101 or 102. */
    public void openConnection() {
        report(CONNECTING);
        new Thread("BluetoothPrinter-connect") {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    s.connect();
                    synchronized (BluetoothPrinter.this) {
                        socket = s;
                        out = s.getOutputStream();
                    }
                    report(CONNECTED);
                } catch (Exception e) {
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    report(CONNECT_FAILED);
                }
            }
        }.start();
    }

    /** Closes the socket and reports 103. */
    public void closeConnection() {
        synchronized (this) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
        report(CONNECTION_CLOSED);
    }

    /** Writes bytes to the printer; the count written, or -1 when not connected or the write fails. */
    private synchronized int write(byte[] bytes) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(bytes);
            out.flush();
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** ESC @: resets the printer's settings. */
    public int init() {
        return write(new byte[]{0x1B, 0x40});
    }

    /** Sends one of the setPrinter commands with its value; false for an unknown command or a failed write. */
    public boolean setPrinter(int command, int value) {
        byte[] bytes;
        switch (command) {
            case FEED_LINES:
                bytes = new byte[]{0x1B, 0x64, (byte) value};
                break;
            case LINE_SPACING:
                bytes = new byte[]{0x1B, 0x33, (byte) value};
                break;
            case ALIGN:
                bytes = new byte[]{0x1B, 0x61, (byte) value};
                break;
            default:
                return false;
        }
        return write(bytes) > 0;
    }

    /** GS !: characters widthTimes+1 wide and heightTimes+1 high (0-7 each). */
    public boolean setCharacterMultiple(int widthTimes, int heightTimes) {
        return write(new byte[]{0x1D, 0x21, (byte) (((widthTimes & 7) << 4) | (heightTimes & 7))}) > 0;
    }

    /** Writes the text in the encoding set (GBK by default). */
    public int printText(String text) {
        try {
            return write(text.getBytes(encoding != null ? encoding : DEFAULT_ENCODING));
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /** Prints the bitmap as a 1-bit raster image. */
    public int printImage(Bitmap bitmap) {
        return write(Utils.bitmap2PrinterBytes(bitmap, 0));
    }
}
