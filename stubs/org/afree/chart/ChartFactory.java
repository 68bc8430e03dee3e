/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * builds the charts the app asks for. Not the vendor's code.
 */
package org.afree.chart;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.XYSeriesCollection;

public class ChartFactory {

    /**
     * A line chart of the dataset: number axes with the given labels, lines without shapes. This stand-in draws no
     * legend, tooltips or URLs (the app asks for none).
     */
    public static AFreeChart createXYLineChart(String title, String xAxisLabel, String yAxisLabel,
                                               XYSeriesCollection dataset, PlotOrientation orientation,
                                               boolean legend, boolean tooltips, boolean urls) {
        // A null orientation passes unchecked here and lays the plot out as HORIZONTAL; the
        // library throws IllegalArgumentException.
        XYPlot plot = new XYPlot(dataset, new NumberAxis(xAxisLabel), new NumberAxis(yAxisLabel),
                new XYLineAndShapeRenderer(true, false), orientation);
        return new AFreeChart(title, plot);
    }
}
