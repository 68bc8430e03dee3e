/*
 * Feeds a grid with device names, highlighting the one equal to the current device, and narrows
 * the shown names through filter. The adapter shows the caller's own list and changes it in place,
 * while a copy taken at construction keeps the full set that each filter call rebuilds from.
 */
package com.mibeza.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibeza.screen.R;

import java.util.ArrayList;
import java.util.Locale;

public class CustomGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<String> deviceList, deviceListCopy;
    private final String currentDevice;

    public CustomGridAdapter(Context c, ArrayList<String> list, String currentDevice) {
        mContext = c;
        deviceList = list;
        this.currentDevice = currentDevice;
        deviceListCopy = new ArrayList<>();
        deviceListCopy.addAll(list);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null, and the item id is always 0, so click handlers must look names up by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        // A new view is inflated for every position and convertView is ignored, so a highlight set
        // for an earlier position never shows up on a reused view.
        gridView = inflater.inflate(R.layout.device_name, parent,false);
        TextView deviceName = gridView.findViewById(R.id.txtDeviceName);
        deviceName.setText(deviceList.get(position));
        // Trims the shown text and ignores case, so " Scale " matches a current device of "scale".
        if (deviceName.getText().toString().trim().equalsIgnoreCase(currentDevice))
            deviceName.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.selected_rectangle));

        return gridView;

    }

    // Shows only the devices whose name contains the given text
    public void filter(String charText) {
        // Query and names are both lowered with the default locale, so "PUL" matches "Pulse
        // Meter"; an empty query restores every name from the copy, and a null query throws.
        charText = charText.toLowerCase(Locale.getDefault());
        deviceList.clear();
        if (charText.length() == 0) {
            deviceList.addAll(deviceListCopy);

        } else {
            for (String s : deviceListCopy) {
                String name = s.toLowerCase(Locale.getDefault());
                if (name.contains(charText)) {
                    deviceList.add(s);
                }
            }
        }
        notifyDataSetChanged();
    }
}
