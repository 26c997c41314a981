/*
 * ViewPortTask whose run writes mMinX and mMaxX into mPoints, applies the transformer's
 * valuesToPixels to that array, and then passes the array with mChart to mProvider.centerViewPort.
 */
package welderex.hub;

import android.view.View;

public class PositionAnimation extends ViewPortTask {
    public PositionAnimation(ChartDataProvider chart, float aPhaseX, float aPhaseY, ValueTransformer renderer, View mainLayout) {
        super(chart, aPhaseX, aPhaseY, renderer, mainLayout);
    }

    @Override
    public void run() {
        this.mPoints[0] = mMinX;
        this.mPoints[1] = mMaxX;
        this.mTransformer.valuesToPixels(this.mPoints);
        this.mProvider.centerViewPort(this.mPoints, mChart);
    }
}
