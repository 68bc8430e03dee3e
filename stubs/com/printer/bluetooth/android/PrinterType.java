/*
 * Stand-in for the Bluetooth thermal-printer SDK (com.printer.bluetooth.android; not served by any registry here):
 * the printer models: T5 (240 dots a line), T9 (80 mm, 576 dots) and TIII (58 mm, 384 dots), as PrintGraphics sizes
 * its canvas. Not the vendor's code.
 */
package com.printer.bluetooth.android;

public enum PrinterType {
    T5, T9, TIII
}
