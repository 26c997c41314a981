/*
 * Reports changes in the default display's rotation to an IndexListener. start ends any earlier
 * session, then enables an OrientationEventListener that rereads the display rotation on each
 * sensor event. It calls back only when that rotation differs from the cached one. stop disables
 * the listener and clears the fields it reads.
 */
package welderex.hub;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

public class OrientationWatcher {

  private int rotation;

  private WindowManager windowManager;
  private IndexListener callback;
  private OrientationEventListener orientationEventListener;

  public void start(Context context, IndexListener callback) {
    // Without this a restart would leave the earlier listener enabled and still calling the old
    // callback.
    stop();

    context = context.getApplicationContext();

    this.callback = callback;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    orientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public void onOrientationChanged(int rotation) {
        WindowManager wm;
        IndexListener cb;
        // can be null after method stop()
        wm = windowManager;
        cb = OrientationWatcher.this.callback;
        if (wm == null || cb == null) {
          return;
        }
        Display disp = wm.getDefaultDisplay();
        // The sensor angle passed in is replaced by the display's rotation value, so only real
        // display rotations reach the callback.
        rotation = disp.getRotation();
        if (rotation != OrientationWatcher.this.rotation) {
          OrientationWatcher.this.rotation = rotation;
          cb.onIndexChanged(rotation);
        }
      }
    };
    orientationEventListener.enable();

    // The baseline is read without a callback, so the first report comes only after the rotation
    // changes.
    Display d = windowManager.getDefaultDisplay();
    rotation = d.getRotation();
  }

  public void stop() {
    OrientationEventListener listener = orientationEventListener;
    if (listener != null) {
      listener.disable();
    }
    orientationEventListener = null;
    windowManager = null;
    callback = null;
  }
}
