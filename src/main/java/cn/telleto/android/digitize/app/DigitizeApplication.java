package cn.telleto.android.digitize.app;

import android.content.Context;

import com.welderex.framework.base.AppBaseApplication;

/**
 * The app's application, named in the manifest.
 */
public class DigitizeApplication extends AppBaseApplication {

    private static DigitizeApplication instance;

    public static DigitizeApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
