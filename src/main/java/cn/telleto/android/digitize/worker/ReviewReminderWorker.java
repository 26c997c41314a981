/*
 * Background WorkManager job that fires the review reminder. doWork builds an explicit broadcast
 * to RemindReceiver with a fixed action string and sends it through the application-wide context,
 * then reports success. The worker keeps no state of its own between runs.
 */
package cn.telleto.android.digitize.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import cn.telleto.android.digitize.receiver.RemindReceiver;

import com.welderex.framework.base.AppBaseApplication;

/**
 * 后台Worker，发送复习提醒广播。
 */
public class ReviewReminderWorker extends Worker {

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // The broadcast goes through AppBaseApplication.appContext, not the context passed to the
        // constructor.
        Intent intent = new Intent(AppBaseApplication.appContext, RemindReceiver.class);
        intent.setAction("cn.telleto.android.digitize.hdlg_ryhbsn1.receiver.RemindReceiver.reivew");
        AppBaseApplication.appContext.sendBroadcast(intent);
        return ListenableWorker.Result.success();
    }

    public ReviewReminderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
