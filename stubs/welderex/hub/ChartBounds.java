/*
 * Stand-in for MPAndroidChart's view of a chart's visible x range (not served).
 */
package welderex.hub;

public interface ChartBounds {
    int getLowestVisibleIndex();

    int getHighestVisibleIndex();

    float getMaxX();
}
