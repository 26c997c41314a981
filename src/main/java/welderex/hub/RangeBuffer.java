/*
 * Computes a visible index window snapped to multiples of mulPoint and tests values against
 * inclusive bounds.
 */
package welderex.hub;

public abstract class RangeBuffer {
    protected ChartDataProvider provider;
    protected int startIndex = 0;
    protected int endIndex = 0;

    public RangeBuffer(ChartDataProvider provider) {
        this.provider = provider;
    }

    public void computeVisibleRange(ChartBounds bounds, int mulPoint) {
        int low = bounds.getLowestVisibleIndex();
        int high = bounds.getHighestVisibleIndex();

        // step one more back when the lowest index sits exactly on a multiple
        int offset = low % mulPoint == 0 ? mulPoint : 0;

        // With mulPoint 5, low 10 and high 23, offset is 5, startIndex 5 and endIndex 25 unless
        // maxX is smaller; low 12 gives startIndex 10. A mulPoint of 0 throws ArithmeticException.
        startIndex = Math.max(low / mulPoint * mulPoint - offset, 0);
        endIndex = Math.min(high / mulPoint * mulPoint + mulPoint, (int) bounds.getMaxX());
    }

    protected boolean isInRange(float y, float min, float max) {
        return !(y < min || y > max);
    }

}
