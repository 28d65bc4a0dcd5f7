/*
 * Draws one log row that stands for a group of device logs and shows an arrow icon that rotates
 * when the group opens or closes. bind stores the log, shows the shadow and icon, and sets the
 * icon's angle from expanded without animation. collapse and expand set expanded first, animate
 * the icon, then rewrite the date text: a collapsed group shows a start-to-end range through
 * getTimeText, and an expanded one shows only this log's own time.
 */
package com.dortevik.hm.ui.log.expand.binding

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.dortevik.hm.R
import com.dortevik.hm.core.models.DeviceLog
import com.dortevik.hm.ui.log.expand.ExpandedDeviceLog

class GroupLogBinding : BaseLogBinding() {
    private var deviceLog: DeviceLog? = null
    /**
     * Looked up in itemView only on first access.
     */
    private val expandIcon: View by lazy { GroupLogBinding.findExpandIcon(this) }
    var expanded: Boolean = false

    // A collapsed group shows a time range; the end drops its date part when both ends share it.
    override fun getTimeText(item: DeviceLog): String {
        // The group's items list must not be empty when present, since first() throws on an empty
        // list.
        val first = (item as? ExpandedDeviceLog)?.items?.first()
        return if (first != null && !expanded) {
            val start = formatTime(first)
            val end = formatTime(item)
            val rangeEnd = if (start.substringBefore(",") == end.substringBefore(",")) {
                // The default argument returns the whole end text when it has no comma. For
                // example, "D1, 10:00" and "D1, 11:30" give "D1, 10:00 - 11:30".
                end.substringAfter(",", end).trim()
            } else {
                end
            }
            "$start - $rangeEnd"
        } else {
            super.getTimeText(item)
        }
    }
    fun collapse() {
        expanded = false
        val animation = ValueAnimator.ofFloat(1f, 0f)
        animateRotation(animation)
        // This runs after expanded is set to false, so getTimeText builds the range instead of
        // falling back to the base text.
        deviceLog?.let { eventDate.text = appendTimeZone(getTimeText(it)) }
    }

    fun expand() {
        expanded = true
        val animation = ValueAnimator.ofFloat(0f, 1f)
        animateRotation(animation)
        deviceLog?.let { eventDate.text = appendTimeZone(formatTime(it)) }
    }

    private fun animateRotation(animator: ValueAnimator) {
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 200
        animator.addUpdateListener { updateRotation(it) }
        animator.start()
    }

    private fun updateRotation(animation: ValueAnimator) {
        // Maps the animated fraction to degrees, so 0.5 gives 90.
        expandIcon.rotation = 180 * (animation.animatedValue as Float)
        expandIcon.postInvalidate()
    }

    override fun bind(deviceLog: DeviceLog, prev: DeviceLog?, next: DeviceLog?) {
        super.bind(deviceLog, prev, next)
        this.deviceLog = deviceLog
        shadowLayout.visibility = View.VISIBLE
        expandIcon.visibility = View.VISIBLE
        // Sets the angle at once, with no animation, so each bind shows the state held in
        // expanded.
        applyRotation(expanded)
    }

    private fun applyRotation(expand: Boolean) {
        expandIcon.rotation = if (expand) 180f else 0f
    }

    companion object {
        private fun findExpandIcon(binding: GroupLogBinding): View {
            return binding.itemView.findViewById(R.id.expanded_icon)
        }
    }
}
