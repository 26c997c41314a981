/*
 * Holds the line-drawing settings of a chart data set: whether point circles and their holes are
 * drawn, the stroke width, and an optional dash pattern. The getters serve the LineDataSetSettings
 * interface, and the setters let callers change these values after construction. Width passes
 * through ChartUtils.convertDpToPixel both in the constructor and in setLineWidth, so the stored
 * lineWidth is always a converted value.
 */
package welderex.hub;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class AbstractLineDataSet<T extends Entry>  extends DataSetBase<T> implements LineDataSetSettings<T>
{
    protected boolean drawCircles = true;
    protected boolean drawCircleHole = true;
    protected float lineWidth = 0.5f;
    /**
     * null means a solid line, and isDashedLineEnabled then reports false.
     */
    protected DashPathEffect dashPathEffect =null;//无虚线
    public AbstractLineDataSet(List<T> data, String label) {
        super(data, label);
        // Replaces the raw 0.5 from the field initializer with 0.5 passed through
        // convertDpToPixel.
        this.lineWidth = ChartUtils.convertDpToPixel(0.5f);
    }
    public void setDrawCirclesAndHole(boolean b) {
        setDrawCircles(b);
        setDrawCircleHole(b);
    }
    @Override
    public float getLineWidth() {
        return this.lineWidth;
    }
    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }
    @Override
    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }
    public void disableDashedLine() {
        dashPathEffect = null;
    }
    /**
     * The two lengths form one on/off interval array, so the dash repeats lineLength drawn and
     * then spaceLength blank; phase shifts where the pattern starts.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public boolean isDashedLineEnabled() {
        return dashPathEffect == null ? false : true;
    }
    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }
    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }
    /**
     * Expects a dp value, and getLineWidth then returns the converted number, so feeding a
     * getLineWidth result back in converts it twice.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = ChartUtils.convertDpToPixel(lineWidth);
    }
    
}
