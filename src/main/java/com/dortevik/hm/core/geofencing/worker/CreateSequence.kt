/*
 * A worker that, when the remote-config repeat flag is set, replaces any pending burst of
 * minute-spaced UpdateStateWorker jobs with a new one. PeriodWorker runs it periodically and
 * supplies the job count and location interval, which are copied into every job along with its
 * position in the burst.
 */
package com.dortevik.hm.core.geofencing.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dortevik.hm.core.config.FirebaseRemoteConfigProcessor
import java.util.concurrent.TimeUnit

class CreateSequence(
    private val ctx: Context,
    private val workerParams: WorkerParameters
) : Worker(ctx, workerParams) {

    companion object{
        private val tag = CreateSequence::class.java.simpleName

        private fun isSequenceEnabled() =
            FirebaseRemoteConfigProcessor.getInstance().isGeoUseRepeatWorker()
    }


    private fun buildConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiredNetworkType(NetworkType.NOT_ROAMING)
            .build()

    private fun enqueueUpdates() {
        val workManager = WorkManager.getInstance()
        // Cancelling the previous burst first keeps overlapping periodic runs from stacking
        // duplicate jobs.
        workManager.cancelAllWorkByTag("tag_update_distance")

        val intervalCount =
            workerParams.inputData.getInt("count_update_state", 1)

        // With the count of 20 that PeriodWorker passes, jobs get delays and order_key values 0
        // through 19, so the next 15-minute run normally cancels the last few still pending.
        for (minute in 0 until intervalCount) {
            val work = OneTimeWorkRequest.Builder(UpdateStateWorker::class.java)
            val inputData = Data.Builder()
                .putAll(workerParams.inputData)
                .putInt("order_key", minute)
                .build()
            work.addTag("tag_update_distance")
                .setInitialDelay(minute.toLong(), TimeUnit.MINUTES)
                .setConstraints(buildConstraints())
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            workManager.enqueue(work.build())
        }
    }

    override fun doWork(): ListenableWorker.Result {

        if (isSequenceEnabled()) {
            enqueueUpdates()
        }

        // Success is returned even when the flag is off and nothing was enqueued.
        return ListenableWorker.Result.success()
    }

}
