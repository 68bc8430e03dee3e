/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * whether the range axis is vertical (VERTICAL) or horizontal (HORIZONTAL). Not the vendor's code.
 */
package org.afree.chart.plot;

public enum PlotOrientation {
    VERTICAL, HORIZONTAL
}
