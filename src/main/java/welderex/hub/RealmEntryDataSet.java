package welderex.hub;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Line and fill styling for a chart data set built from Realm results. The defaults are a light
 * blue fill at alpha 85 and a line width of 2.5.
 */
public abstract class RealmEntryDataSet<T extends RealmObject> extends RealmBaseDataSet<T, Entry> implements FillableDataSet<Entry> {

    /**
     * the color that is used for filling the line surface area
     */
    private int fillColor = Color.rgb(140, 234, 255);

    /**
     * transparency used for filling line surface
     */
    private int fillAlpha = 85;

    /**
     * the width of the drawn data lines
     */
    private float lineWidth = 2.5f;

    private boolean drawLabels = false;

    /**
     * the drawable to be used for filling the area beneath the line
     */
    protected Drawable fillDrawable;

    public RealmEntryDataSet(RealmResults<T> results, String xField) {
        super(results, xField);
    }

    public RealmEntryDataSet(RealmResults<T> results, String xField, String yField) {
        super(results, xField, yField);
    }

    /**
     * Sets the color that is used for filling the area below the line.
     */
    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    /**
     * Sets the transparency that is used for filling the area below the line.
     */
    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    /**
     * set the line width of the chart (min = 0.2f, max = 10f)
     */
    public void setLineWidth(float width) {
        if (width < 0.2f) {
            width = 0.2f;
        }
        if (width > 10.0f) {
            width = 10.0f;
        }
        this.lineWidth = ChartUtils.convertDpToPixel(width);
    }

    @Override
    public boolean isDrawLabels() {
        return drawLabels;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void setDrawLabels(final boolean enabled) {
        drawLabels = enabled;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }
}
