/*
 * Allows an upload start at most once per 600 seconds. The time is tracked in the static
 * lastUploadTime, which all callers share. setListener hands a result listener to Logger2.
 */
package welderex.hub;

import android.content.Context;
import android.os.SystemClock;

public class UploadThrottle
{
    public static long lastUploadTime;
    
    public static boolean tryUpload(Context context)
    {
        try
        {
            SdkConfig.getInstance().init(context);
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and the
            // division turns it into seconds. Since lastUploadTime starts at 0, a call at 400
            // seconds after boot gives 400 - 0 < 600 and returns false.
            long now = SystemClock.elapsedRealtime() / 1000;
            long timeSinceLastUpload = now - lastUploadTime;
            // at most one upload every ten minutes
            if (timeSinceLastUpload < 10 * 60)
            {
                return false;
            }
            // The time is recorded before UploadService.start, so if the start throws, the caught
            // exception still leaves the next ten minutes blocked.
            lastUploadTime = now;
            UploadService.start(context);
            return true;
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }
        return false;
    }
    
    public static void setListener(UploadListener listener)
    {
        Logger2.setListener(listener);
    }
    
    public static abstract interface UploadListener
    {
        public abstract void onUploadResult(String result);
    }
}
