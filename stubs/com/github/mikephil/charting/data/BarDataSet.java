/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * a series of bars and the share of each bar's slot left empty. Not the vendor's code.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
        // Clamped to 0–99 here; MPAndroidChart stores any percent unchecked.
        barSpacePercent = Math.max(0f, Math.min(percent, 99f));
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
