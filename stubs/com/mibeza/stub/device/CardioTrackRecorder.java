/*
 * Stand-in for the CardioTrack ECG recorder (classic Bluetooth, serial port profile); not the maker's firmware.
 * It writes the recorder's frames for a steady synthetic heartbeat at the rate it is given into the stream the
 * app's Bluetooth socket reads (under Robolectric: ShadowBluetoothSocket.getInputStreamFeeder()).
 *
 * Frames are 3 bytes [marker, hi, lo]. Every sample period (4 ms, the time MainActivity counts per lead II
 * sample) it sends one frame per lead, 0xF4..0xFF = I, II, III, V1..V6, aVR, aVL, aVF, each a 16-bit big-endian
 * value (0.01 mV per unit around a baseline of 2048; 0 would mean "lead off"), then 0xF1 [battery %, SpO2 raw],
 * raw = floor(300.92 - 2.51 * SpO2) so that the app's floor((300.92 - raw) / 2.51) gives SpO2 back; once a
 * second 0xF3 [0, charging state]. A beat's R peaks come ceil(15000 / rate) samples apart, so the heart rate the
 * app computes, ceil(60000 / RR ms), is the given rate for rates up to 125 bpm (above that, the nearest the 4-ms
 * grid allows). The app analyses one screen width of lead II samples at a time: a window needs room for three beats
 * or more (a wide screen), and one that begins inside a QRS gets an extra beat from the app's detector (1-3 bpm high).
 */
package com.mibeza.stub.device;

import java.io.IOException;
import java.io.OutputStream;

public class CardioTrackRecorder {
    public static final int SAMPLE_MS = 4;
    public static final int BASELINE = 2048;
    private static final int SAMPLES_PER_SECOND = 1000 / SAMPLE_MS;

    // share of the lead II beat each lead shows, in frame order I, II, III, V1..V6, aVR, aVL, aVF (axis 60 degrees)
    private static final double[] LEAD_GAIN = {0.5, 1.0, 0.5, -0.5, -0.2, 0.4, 0.8, 1.0, 0.7, -0.75, 0.1, 0.75};

    // lead II beat: waves as (offset from the R peak in ms, width in ms, height in mV)
    private static final double[][] WAVES = {
            {-170, 22, 0.15},   // P
            {-28, 7, -0.12},    // Q
            {0, 9, 1.3},        // R
            {26, 8, -0.3},      // S
            {260, 45, 0.3},     // T
    };

    private final int samplesPerBeat;
    private int spo2 = 98;
    private int battery = 80;
    private int charging = 0;
    private long sample;
    private volatile boolean running;

    /** A recorder whose heart beats at heartRate per minute. */
    public CardioTrackRecorder(int heartRate) {
        samplesPerBeat = (15000 + heartRate - 1) / heartRate;
    }

    public CardioTrackRecorder spo2(int percent) {
        spo2 = percent;
        return this;
    }

    public CardioTrackRecorder battery(int percent) {
        battery = percent;
        return this;
    }

    /** The charging state the recorder reports (the app reads 1 and 2 as charging). */
    public CardioTrackRecorder charging(int state) {
        charging = state;
        return this;
    }

    /** The frames of the next samples (4 ms each). */
    public synchronized byte[] frames(int samples) {
        byte[] out = new byte[samples * 42];
        int n = 0;
        int spo2Raw = (int) Math.floor(300.92 - 2.51 * spo2);
        for (int s = 0; s < samples; s++, sample++) {
            double mv = leadTwo(sample);
            for (int lead = 0; lead < 12; lead++) {
                int value = BASELINE + (int) Math.round(100 * mv * LEAD_GAIN[lead]);
                out[n++] = (byte) (0xF4 + lead);
                out[n++] = (byte) (value >> 8);
                out[n++] = (byte) value;
            }
            out[n++] = (byte) 0xF1;
            out[n++] = (byte) battery;
            out[n++] = (byte) spo2Raw;
            if (sample % SAMPLES_PER_SECOND == SAMPLES_PER_SECOND - 1) {
                out[n++] = (byte) 0xF3;
                out[n++] = 0;
                out[n++] = (byte) charging;
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    // millivolts of lead II at a sample: the waves of this beat and its neighbours
    private double leadTwo(long n) {
        long beat = n / samplesPerBeat;
        double mv = 0;
        for (long b = beat - 1; b <= beat + 1; b++) {
            double ms = (n - (b * samplesPerBeat + samplesPerBeat / 2)) * SAMPLE_MS;
            for (double[] wave : WAVES) {
                double d = (ms - wave[0]) / wave[1];
                mv += wave[2] * Math.exp(-d * d / 2);
            }
        }
        return mv;
    }

    /** Writes the frames of the next samples at once. */
    public void write(OutputStream out, int samples) throws IOException {
        out.write(frames(samples));
        out.flush();
    }

    /** Streams in real time on a thread of its own until stop() or until the stream is closed. */
    public Thread stream(final OutputStream out) {
        running = true;
        Thread thread = new Thread("CardioTrackRecorder") {
            public void run() {
                long start = System.nanoTime();
                long sent = 0;
                try {
                    while (running) {
                        long due = (System.nanoTime() - start) / (SAMPLE_MS * 1000000L);
                        if (due > sent) {
                            write(out, (int) (due - sent));
                            sent = due;
                        }
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException e) {
                    // the app closed the link
                }
                running = false;
            }
        };
        thread.start();
        return thread;
    }

    public void stop() {
        running = false;
    }
}
