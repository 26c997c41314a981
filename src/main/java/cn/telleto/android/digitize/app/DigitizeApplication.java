package cn.telleto.android.digitize.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R;

import cn.telleto.android.digitize.worker.ReviewReminderWorker;

import welderex.hub.AppResourceManager;
import welderex.hub.FrameworkPrefDelegate;
import welderex.hub.TaskScheduler;

import com.welderex.framework.base.AppBaseApplication;

/**
 * The app's application, named in the manifest.
 */
public class DigitizeApplication extends AppBaseApplication {

    /**
     * Null until onCreate has run.
     */
    private static DigitizeApplication instance;

    /** The hour of the day of the review reminder (TaskScheduler's own example hour). */
    public static final int REVIEW_REMIND_HOUR = 8;

    public static DigitizeApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate.
        return instance.getApplicationContext();
    }

    /** The icon that a study list's badge shows for a list to download or a locked one. */
    public Drawable getStateIcon() {
        return getDrawable(R.drawable.ic_study_state);
    }

    /** Closes the dictionaries the app has open, so that they can be replaced. */
    public void releaseLocalData() {
        AppResourceManager.Companion.getInstance().releaseAllADicts();
    }

    @Override
    public void onCreate() {
        // Set first: the framework's start opens the app's databases through it.
        instance = this;
        super.onCreate();
        // The logo that shares without a picture of their own show.
        FrameworkPrefDelegate.Companion.putValue(FrameworkPrefDelegate.code0024, R.drawable.app_icon_new);
        // The review reminder, every day at REVIEW_REMIND_HOUR o'clock.
        TaskScheduler.Companion.executeDailyUniquePeriodicTask2(ReviewReminderWorker.class, REVIEW_REMIND_HOUR, 1, null);
    }
}
