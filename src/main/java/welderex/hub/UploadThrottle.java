package welderex.hub;

import android.content.Context;
import android.os.SystemClock;

public class UploadThrottle
{
    // Seconds of elapsedRealtime; starts ten minutes before boot so that the first call uploads.
    public static long lastUploadTime = -10 * 60;
    
    public static boolean tryUpload(Context paramContext)
    {
        try
        {
            SdkConfig.getInstance().init(paramContext);
            long l = SystemClock.elapsedRealtime() / 1000;
            long timeSinceLastUpload = l - lastUploadTime;
            // at most one upload every ten minutes
            if (timeSinceLastUpload < 10 * 60)
            {
                return false;
            }
            lastUploadTime = l;
            UploadService.start(paramContext);
            return true;
        }
        catch (Exception localException)
        {
            Logger2.logError(localException);
        }
        return false;
    }
    
    public static void setListener(UploadListener paramUploadListener)
    {
        Logger2.setListener(paramUploadListener);
    }
    
    public static abstract interface UploadListener
    {
        public abstract void onUploadResult(String paramString);
    }
}
