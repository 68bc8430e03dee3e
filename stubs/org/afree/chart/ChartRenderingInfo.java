/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * the rendering information a caller may pass to AFreeChart.draw; this stand-in records none. Not the vendor's
 * code.
 */
package org.afree.chart;

public class ChartRenderingInfo {
}
