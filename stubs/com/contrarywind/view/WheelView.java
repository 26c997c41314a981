// Stand-in for the wheel picker view of com.contrarywind:wheelview (not served here): a View that
// keeps the scroll state the smooth-scroll task reads and moves. Only the members called in the tree.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {
    private float totalScrollY;
    /**
     * Item height, start position, item count and loop are never set here, so they always read 0
     * or false, whereas the library's view sets them from its items and measured text.
     */
    private float itemHeight;
    private int initPosition;
    private int itemsCount;
    private boolean loop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops a running scroll; the stand-in runs none of its own. */
    public void cancelFuture() {
    }

    public float getTotalScrollY() { return totalScrollY; }

    public void setTotalScrollY(float totalScrollY) { this.totalScrollY = totalScrollY; }

    public boolean isLoop() { return loop; }

    public float getItemHeight() { return itemHeight; }

    public int getInitPosition() { return initPosition; }

    public int getItemsCount() { return itemsCount; }
}
