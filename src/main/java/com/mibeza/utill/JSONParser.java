package com.mibeza.utill;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * GETs a JSON array or a text file from the web service.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

    /** @return the JSON array the URL answers, or null when it can not be fetched or read. */
    public JSONArray getJSONFromUrl(String url) {
        String json = getStringFromUrl(url);
        try {
            return json == null ? null : new JSONArray(json);
        } catch (Exception e) {
            Log.e(TAG, "not a JSON array: " + url);
            return null;
        }
    }

    /** @return the body the URL answers, as it is, or null. */
    public String getStringFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            return new String(WebServiceTask.readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
