/*
 * Timer task that eases a WheelView by a given pixel offset, moving a tenth of the remaining
 * distance on each run. It updates totalScrollY and sends handler message 1000 after each move.
 * When the move is done, or a non-looping wheel reaches an end, it cancels the wheel's future and
 * sends 3000.
 */
package welderex.hub;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/**
 * Scrolling task
 *
 */
public final class WheelScroller extends TimerTask {
    /**
     * 还需要滚动运行的偏移量
     */
    private int remainingOffset;
    private int step;
    private final WheelView wheelView;
    private int startOffset;

    public WheelScroller(WheelView wheelView, int offset) {
        this.wheelView = wheelView;
        this.startOffset = offset;
        // MAX_VALUE marks that run has not yet happened; the first run replaces it with
        // startOffset.
        remainingOffset = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remainingOffset == Integer.MAX_VALUE) {
            remainingOffset = startOffset;
        }
        // The step is truncated toward zero, with a floor of one pixel. For example, an offset of
        // 25 moves 2, and once the remainder is under 10 each run moves 1 in the offset's
        // direction.
        step = (int) (remainingOffset * 0.1f);
        if (step == 0) {
            if (remainingOffset < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        if (Math.abs(remainingOffset) <= 1) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(3000);
        } else {
            //滚动
            wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);
            if (!wheelView.isLoop()) {
                float itemHeight = wheelView.getItemHeight();
                // Scroll limits: with initPosition 2, itemHeight 40 and 5 items, top is -80 and
                // bottom is 80, and reaching either one undoes the last step.
                float top = (float) (-wheelView.getInitPosition()) * itemHeight;
                float bottom = (float) ((wheelView.getItemsCount() - 1) - wheelView.getInitPosition()) * itemHeight;
                if (wheelView.getTotalScrollY() <= top ||
                        wheelView.getTotalScrollY() >= bottom) {
                    wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                    wheelView.cancelFuture();
                    wheelView.getHandler().sendEmptyMessage(3000);
                    return;
                }
            }
            wheelView.getHandler().sendEmptyMessage(1000);
            remainingOffset -= step;
        }
    }
}
