/*
 * Reports whether the device can reach the internet in two stages: the platform must first report
 * an active network, and only then is a TCP connection tried to a probe host on port 80.
 */
package com.mibeza.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CheckInternetStatus {

    Context activity;
    HttpURLConnection urlc;

    public CheckInternetStatus(Context cntx) {
        this.activity = cntx;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isConnected = ni != null && ni.isConnectedOrConnecting();
        if (isConnected)
            isConnected = hasActiveInternetConnection();
        return isConnected;
    }

    public boolean hasActiveInternetConnection() {
        boolean isConnectedToInternet = false;
        try {
            Log.d("CheckInternetStatus", "Checking internet connection");
            Socket socket = new Socket();
            // The host comes from the mibeza.internet.probe system property, or the built-in
            // address when it is unset; the connect can block for up to 10,000 ms, so call this
            // off the main thread, since there the network call throws and is reported as false.
            socket.connect(new InetSocketAddress(System.getProperty("mibeza.internet.probe", "203.0.113.10"), 80), 10000);
            socket.close();
            isConnectedToInternet = true;
        } catch (Exception e) {
            Log.d("CheckInternetStatus", e.getMessage());
            isConnectedToInternet = false;
        }
        Log.d("CheckInternetStatus", "Internet status is " + isConnectedToInternet);
        return isConnectedToInternet;
    }

}
