/*
 * Runs a scheduled sync job. When the job starts, it triggers a sync through the app's sync
 * manager or, if sync is disabled in the settings, cancels the scheduled job so it stops firing.
 * App is initialized in onCreate before any job start reads its instance.
 */
package com.evsanor.pressreader.android.autodelivery;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.evsanor.pressreader.android.app.App;

import app.client.android.shared.core.logging.Logger;
import app.core.shared.common.util.device.DeviceUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DQSyncJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        // App must be initialized here because onStartJob reads App.instance.
        App.initialize(getApplicationContext());
        Logger.instance.info("DQSyncJobService", "Service created", new Object[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.instance.info("DQSyncJobService", "Service destroyed", new Object[0]);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.instance.debug("DQSyncJobService", "onStartJob", new Object[0]);
        if (App.instance.getSyncSettings().isEnabled())
            App.instance.getSyncManager().sync(true);
        else
            DeviceUtils.cancelSyncJob(getApplicationContext());
        // jobFinished is reported straight after the sync is requested, with reschedule false, so
        // the job is not retried.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the system not to reschedule a job that is stopped early.
        return false;
    }

}
