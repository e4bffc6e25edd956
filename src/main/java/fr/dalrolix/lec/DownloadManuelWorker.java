package fr.dalrolix.lec;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.hypertrack.hyperlog.HyperLog;

/**
 * A WorkManager worker. WorkManager calls doWork on one of its background threads.
 */
public class DownloadManuelWorker extends Worker {

    private static final String TAG = "DownloadManuelWorker";
    /**
     * @param context The application {@link Context}
     * @param params  Parameters to setup the internal state of this worker
     */
    public DownloadManuelWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        HyperLog.i(TAG,"Performing long running task in scheduled job");
        return Result.success();
    }
}
