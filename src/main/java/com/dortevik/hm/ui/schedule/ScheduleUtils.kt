/*
 * Passes a chosen mode schedule to the schedule screen, through one shared instance that is
 * created lazily on first access.
 */
package com.dortevik.hm.ui.schedule

import androidx.fragment.app.FragmentManager
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.ui.factories.HomeFragmentFactory

class ScheduleUtils private constructor() {

	companion object {
		val instance: ScheduleUtils by lazy { Holder.INSTANCE }
	}

	private object Holder {
		val INSTANCE = ScheduleUtils()
	}

	fun updateSchedule(data: Mode.ModeSchedule, supportFragmentManager: FragmentManager) {
		val fragment = supportFragmentManager.findFragmentByTag(HomeFragmentFactory.scheduleTag)
		// Nothing happens when no fragment has the schedule tag or it is not a ScheduleFragment.
		fragment?.run { if (this is ScheduleFragment) this.setSelectedSchedule(data) }
	}
}
