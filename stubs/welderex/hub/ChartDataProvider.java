/*
 * Stand-in for MPAndroidChart's chart data provider interface (not served): the chart a renderer
 * draws for.
 */
package welderex.hub;

public interface ChartDataProvider {
}
