/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * x labels (one group of bars each) and the bar data sets. Not the vendor's code.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public float getYMax() {
        float max = 0;
        for (BarDataSet set : getDataSets()) {
            max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
