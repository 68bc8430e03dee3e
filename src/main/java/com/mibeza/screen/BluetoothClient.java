/*
 * Keeps one RFCOMM link to a paired device and reports on it through the caller's Handler.
 * connect() cancels any earlier threads, then a ConnectThread opens the socket off the UI thread
 * and calls back into connected() or connectionFailed(). connected() starts a ConnectedThread that
 * forwards each read until the stream ends, then calls connectionLost(). These callbacks are
 * synchronized and compare the calling thread with the current one, so a thread that was cancelled
 * or replaced in the meantime changes nothing. The static activeClient lets resetConnection() stop
 * whichever instance holds an open link.
 */
package com.mibeza.screen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial-port (RFCOMM) link to the CardioTrack recorder. It connects on its own thread and then hands every
 * read to the caller's Handler: what 1 = state change (arg1 0 none, 2 connecting, 3 connected), what 2 = bytes
 * read (arg1 length, obj byte[]), what 4 = device name (Bundle "device_name"), what 5 = toast and what 6 = unable
 * to connect (Bundle "toast").
 */
public class BluetoothClient {
    private static final String TAG = "BluetoothClient";

    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    // the client whose link is open: resetConnection() closes it
    private static volatile BluetoothClient activeClient;

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * mState and both thread fields change only inside synchronized methods, and cancelThreads is
     * called only from those, so all of them share this object's lock.
     */
    private int mState;

    public BluetoothClient(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Gets ready for a new connection: whatever is still open is closed. */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Closing any earlier attempt or link first keeps at most one worker thread per client. The
     * state goes to 2 before the thread starts, so the handler sees connecting before any outcome.
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        cancelThreads();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /** Closes the link that is open now, whichever screen opened it. */
    public static void resetConnection() {
        BluetoothClient client = activeClient;
        if (client != null) {
            client.stop();
        }
    }

    /**
     * Cancelling only closes sockets. A thread ends on its own when its blocked connect() or
     * read() fails, and its callback then finds the field already null and does nothing.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        if (activeClient == this) {
            activeClient = null;
        }
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket, BluetoothDevice device) {
        // The ConnectThread can finish after connect() or stop() has replaced or cleared it. In
        // that case the new socket belongs to nobody and is closed here.
        if (mConnectThread != thread) {
            // cancelled meanwhile
            closeQuietly(socket);
            return;
        }
        mConnectThread = null;
        InputStream in;
        try {
            in = socket.getInputStream();
        } catch (IOException e) {
            closeQuietly(socket);
            sendToast(6, R.string.device_unable_to_connect);
            setState(STATE_NONE);
            return;
        }
        // the name first: the screens start plotting on the state change that follows
        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);

        // Set only once the input stream is open, so resetConnection() reaches a client only while
        // it holds a live link.
        activeClient = this;
        mConnectedThread = new ConnectedThread(socket, in);
        mConnectedThread.start();
    }

    /**
     * A cancelled ConnectThread also lands here, because closing its socket makes connect() throw.
     * The identity check keeps that case from sending a toast or overwriting the state a newer
     * call has set.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        sendToast(6, R.string.device_unable_to_connect);
        setState(STATE_NONE);
    }

    /**
     * After a deliberate stop() the field is already null, so closing the link on purpose raises
     * no lost-connection toast.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) {
            return;
        }
        mConnectedThread = null;
        if (activeClient == this) {
            activeClient = null;
        }
        sendToast(5, R.string.device_connection_lost);
        setState(STATE_NONE);
    }

    private void sendToast(int what, int text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("toast", mContext.getString(text));
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
            setName("ConnectThread");
        }

        /**
         * Discovery is cancelled first because a running inquiry slows an RFCOMM connect.
         * connect() blocks until the link is up or fails.
         */
        public void run() {
            try {
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "unable to connect", e);
                closeQuietly(mSocket);
                connectionFailed(this);
                return;
            }
            connected(this, mSocket, mDevice);
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;

        ConnectedThread(BluetoothSocket socket, InputStream in) {
            mSocket = socket;
            mInStream = in;
            setName("ConnectedThread");
        }

        /**
         * One 1024-byte buffer is reused for every read, so each message gets its own copy of just
         * the bytes read. The handler may process a message after the next read has already
         * overwritten the buffer. Example: a 37-byte read posts what 2 with arg1 37 and a 37-byte
         * array.
         */
        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                int bytes;
                try {
                    bytes = mInStream.read(buffer);
                } catch (IOException e) {
                    // A failed read, including the one caused by cancel() closing the socket, is
                    // handled like end of stream.
                    bytes = -1;
                }
                if (bytes < 0) {
                    Log.e(TAG, "disconnected");
                    connectionLost(this);
                    break;
                }
                if (bytes > 0) {
                    mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            }
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }
}
