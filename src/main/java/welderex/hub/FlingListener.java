/*
 * Callback taking a fling's start and end events and its velocities.
 */
package welderex.hub;

import android.view.MotionEvent;

public interface FlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
