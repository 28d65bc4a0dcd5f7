/*
 * Shows device logs in a RecyclerView. When expandAll is set, consecutive motion-detector logs
 * with equal mode, device type and event type merge into one expandable row. The full deduplicated
 * cache is kept in logs and the rows derived from it in displayedLogs. Each loading call updates
 * the cache, then rebuilds or extends the rows through updateDisplayed, which refreshes
 * everything. One loading row can follow the log rows. View types: 0 single log, 1 merged group, 2
 * child in a group, 3 loading row.
 */
package com.dortevik.hm.ui.log.expand

import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.core.models.DeviceLog
import com.dortevik.hm.ui.log.LogItemListener
import com.dortevik.hm.ui.log.expand.binding.ChildLogBinding
import com.dortevik.hm.ui.log.expand.binding.DefaultLogBinding
import com.dortevik.hm.ui.log.expand.binding.GroupLogBinding
import com.dortevik.hm.ui.log.expand.holder.LogChildViewHolder
import com.dortevik.hm.ui.log.expand.holder.LogGroupViewHolder
import com.dortevik.hm.ui.log.expand.holder.LogLoadingViewHolder
import com.dortevik.hm.ui.log.expand.holder.LogViewHolder
import com.dortevik.hm.utils.HMLog
import java.util.Collections

class ExpandedLogAdapter : ExpandableAdapter<LogChildViewHolder, LogViewHolder, DeviceLog, DeviceLog>() {
    /**
     * Every log received, without duplicates; the source for timestamps and full rebuilds.
     */
    private val logs: MutableList<DeviceLog> = ArrayList<DeviceLog>()
    /**
     * One entry per group row: a plain DeviceLog or an ExpandedDeviceLog holding a merged run.
     */
    private val displayedLogs: MutableList<DeviceLog> = ArrayList<DeviceLog>()
    /**
     * Created on first use and shared by cache sorting and group item insertion.
     */
    private val comparator: Lazy<TimestampComparator> = lazy { TimestampComparator() }
    var listener: LogItemListener? = null
    /**
     * When true, an extra loading row follows the last log row.
     */
    var showLoading: Boolean = true
    var showDevice: Boolean = true

    override fun getGroupViewType(groupIndex: Int): Int {
        // Only merged rows are expandable; plain logs get type 0 and, through getChildCount, zero
        // children.
        return if (displayedLogs[groupIndex] is ExpandedDeviceLog) {
            1
        } else {
            0
        }
    }

    override fun getGroupCount(): Int {
        return displayedLogs.size
    }

    override fun isGroupViewType(viewType: Int): Boolean {
        return viewType == 0 || viewType == 1
    }

    override fun getChildViewType(groupIndex: Int, childIndex: Int): Int {
        return 2
    }

    override fun getChildCount(groupIndex: Int): Int {
        val group: DeviceLog = displayedLogs[groupIndex]
        return if (group is ExpandedDeviceLog) {
            group.items.size
        } else {
            0
        }
    }

    fun addLogs(deviceLogs: List<DeviceLog>, shouldSort: Boolean) {
        val newList: MutableList<DeviceLog> = ArrayList<DeviceLog>(deviceLogs)
        // Drops entries equal to cached ones: cached [A, B] plus incoming [B, C] adds only C.
        newList.removeAll(this.logs)

        this.logs.addAll(newList)
        // Sorting rebuilds all rows from the newest-first cache; otherwise the new logs are merged
        // onto the end of the existing rows in the order given.
        if (shouldSort) {
            HMLog.debug(TAG, "sort cached logs")
            Collections.sort(this.logs, comparator.value)
            updateDisplayed(this.logs, true)
        } else {
            updateDisplayed(newList, false)
        }
    }

    override fun onBindChildViewHolder(holder: LogChildViewHolder, groupIndex: Int, childIndex: Int) {
        super.onBindChildViewHolder(holder, groupIndex, childIndex)
        // Neighbours come from the same group only, null at its edges: child 0 of a 3-item group
        // gets no previous and item 1 as next.
        holder.bind(
            getChildLog(groupIndex, childIndex),
            if (childIndex > 0) getChildLog(groupIndex, childIndex - 1) else null,
            if (childIndex < getChildCount(groupIndex) - 1) getChildLog(groupIndex, childIndex + 1) else null,
        )

        // Reports the child log itself, not its group.
        holder.itemView.setOnClickListener { listener?.onLogClicked(getChildLog(groupIndex, childIndex)) }
    }

    override fun createChildViewHolder(parent: ViewGroup, viewType: Int): LogChildViewHolder {
        return LogChildViewHolder(parent, ChildLogBinding())
    }

    override fun onBindGroupViewHolder(holder: LogViewHolder, groupIndex: Int) {
        // The base call installs the expand toggle as click listener; plain rows then replace it
        // with one reporting the log, while merged rows keep the toggle.
        super.onBindGroupViewHolder(holder, groupIndex)

        val log: DeviceLog = getDisplayedLog(groupIndex)

        // Neighbours come from the row list, so a whole merged group counts as one neighbour.
        holder.bind(
            log,
            if (groupIndex > 0) getDisplayedLog(groupIndex - 1) else null,
            if (groupIndex < getGroupCount() - 1) getDisplayedLog(groupIndex + 1) else null,
        )

        if (log !is ExpandedDeviceLog) {
            holder.itemView.setOnClickListener {
                listener?.onLogClicked(log)
            }
        }
    }

    override fun getItemCount(): Int {
        val count = super.getItemCount()
        // Counts the loading row after all group and child rows.
        if (showLoading) {
            return count + 1
        }
        return count
    }

    override fun createGroupViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        // Single logs reuse LogChildViewHolder with DefaultLogBinding, so that class serves as
        // both group and child holder.
        return if (viewType == 1) {
            LogGroupViewHolder(parent, GroupLogBinding())
        } else {
            LogChildViewHolder(parent, DefaultLogBinding())
        }
    }

    /**
     * Read from the cache, not the rows; after a sorting call the first entry is the newest and
     * the last the oldest; both give 0 when empty.
     */
    fun getFirstTimestamp(): Long = logs.firstOrNull()?.time ?: 0L

    fun getLastTimestamp(): Long = logs.lastOrNull()?.time ?: 0L

    fun getChildLog(groupIndex: Int, childIndex: Int): DeviceLog {
        // Valid only for merged rows; the cast throws ClassCastException on a plain log.
        return (displayedLogs[groupIndex] as ExpandedDeviceLog).items[childIndex]
    }

    fun getDisplayedLog(flatPosition: Int): DeviceLog {
        // Indexes displayedLogs directly, so callers pass a group index, as onBindGroupViewHolder
        // does, not an adapter position.
        return displayedLogs[flatPosition]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The progress bar is shown only when rows precede the loading row; on an empty list the
        // loading row at position 0 is bound without it.
        if (getItemViewType(position) == 3) {
            if (position > 0) {
                (holder as LogLoadingViewHolder).showProgressBar()
            }
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    // View type 3 is the loading row appended after the logs
    override fun getItemViewType(position: Int): Int {
        // Example: with 5 log rows and showLoading, position 5 is the loading row.
        return if (showLoading && position >= super.getItemCount()) {
            3
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All types except 3 use the base class's group/child routing.
        return if (viewType != 3) {
            super.onCreateViewHolder(parent, viewType)
        } else {
            LogLoadingViewHolder(parent)
        }
    }

    private fun updateDisplayed(logs: List<DeviceLog>, reset: Boolean) {
        if (reset) {
            // Without reset, rows are appended and the first new log may join the current last
            // row.
            this.displayedLogs.clear()
        }
        mergeLogs(logs)
        // Full refresh because merging can change the existing last row as well as add rows;
        // expansion states stay keyed by row index.
        notifyDataSetChanged()
    }

    private fun mergeLogs(logs: List<DeviceLog>) {
        // Each log is compared only with the last row, so only consecutive runs merge. Example
        // with expandAll: motion logs M1 and M2 with equal mode, type and event, then a door log
        // D, give rows [group built from M1 and M2, D].
        for (log in logs) {
            if (displayedLogs.isNotEmpty()) {
                val lastRecord = displayedLogs.last()

                if (isSameGroup(log, lastRecord) && shouldGroup(log)) {
                    if (lastRecord is ExpandedDeviceLog) {
                        lastRecord.addItem(log, comparator.value)
                        continue
                    } else {
                        // The first match turns the plain last row into an ExpandedDeviceLog built
                        // from it, replacing it in place.
                        val expandedRecord = ExpandedDeviceLog(lastRecord)
                        expandedRecord.addItem(log, null)
                        displayedLogs[displayedLogs.size - 1] = expandedRecord
                        continue
                    }
                }
            }
            displayedLogs.add(log)
        }
    }

    private fun shouldGroup(log: DeviceLog): Boolean {
        // Grouping needs both expandAll and a motion device type.
        return expandAll && MOTION_TYPES.contains(log.deviceType)
    }

    private fun isSameGroup(log1: DeviceLog, log2: DeviceLog): Boolean {
        return log1.mode == log2.mode &&
                log1.deviceType == log2.deviceType &&
                log1.eventType == log2.eventType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Item animations are off while attached; detaching installs a new DefaultItemAnimator
        // rather than whatever was set before.
        recyclerView.itemAnimator = null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    fun prependLogs(deviceLogs: List<DeviceLog>) {
        val newList = ArrayList(deviceLogs)
        // Same deduplication as addLogs; the whole cache is then sorted, so inserting at the front
        // does not decide the final order.
        newList.removeAll(this.logs)
        this.logs.addAll(0, newList)
        Collections.sort(this.logs, comparator.value)
        updateDisplayed(this.logs, true)
    }

    fun setLogs(deviceLogs: List<DeviceLog>) {
        // Replaces the cache with the logs as given, without deduplicating or sorting, and
        // rebuilds every row.
        this.logs.clear()
        this.logs.addAll(deviceLogs)

        updateDisplayed(this.logs, true)
    }

    companion object {
        private val TAG = ExpandedLogAdapter::class.java.simpleName
        /**
         * Device types whose consecutive logs may be merged into one row.
         */
        val MOTION_TYPES = arrayListOf(
            Device.Type.MOTION_DETECTOR,
            Device.Type.MOTION_DETECTOR_SERCOMM
        )
    }

    // Newest logs first
    private class TimestampComparator : Comparator<DeviceLog> {
        /**
         * Newest first: a larger time sorts earlier; equal times give 0, and Collections.sort is
         * stable, so such logs keep their relative order.
         */
        override fun compare(log1: DeviceLog, log2: DeviceLog): Int {
            return when {
                log1.time > log2.time -> -1
                log1.time < log2.time -> 1
                else -> 0
            }
        }
    }
}
