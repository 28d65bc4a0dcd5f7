/*
 * A one-shot bootstrap worker that restarts the geofencing schedule: it cancels pending burst jobs
 * and the existing periodic chain, then enqueues a periodic CreateSequence job every 15 minutes
 * carrying a burst size of 20 and the remote-config location interval.
 */
package com.dortevik.hm.core.geofencing.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dortevik.hm.core.config.FirebaseRemoteConfigProcessor
import com.dortevik.hm.utils.HMLog
import java.util.concurrent.TimeUnit

class PeriodWorker(
    private val ctx: Context,
    workerParams: WorkerParameters
) : Worker(ctx, workerParams) {

    companion object{
        private val tag = PeriodWorker::class.java.simpleName


        private fun readPeriod(): Long
                = FirebaseRemoteConfigProcessor
            .getInstance()
            .getGeoIntervalRequest()
    }


    private fun buildConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    private fun refreshWork() {
        val workManager = WorkManager.getInstance(ctx)
        workManager.cancelAllWorkByTag("tag_update_distance")
        workManager.cancelAllWorkByTag("update_all_time")
    }

    override fun doWork(): ListenableWorker.Result {

        // Cancelling first means each run replaces the periodic chain rather than adding a second
        // one.
        refreshWork()

        val inputData = Data.Builder()
            .putInt("count_update_state", 20)
            .putLong("request_interval_geo_key", readPeriod())
            .build()

        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        val mWork = PeriodicWorkRequest.Builder(
            CreateSequence::class.java,
            15,
            TimeUnit.MINUTES
        ).setConstraints(buildConstraints())
            .setInputData(inputData)
            .addTag("update_all_time")
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            .build()

        WorkManager.getInstance(ctx).enqueue(mWork)
        HMLog.debug(tag, mWork.id.toString())

        return ListenableWorker.Result.success()
    }

}
