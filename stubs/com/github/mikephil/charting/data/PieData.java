/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * slice labels and the one pie data set. Not the vendor's code.
 */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
