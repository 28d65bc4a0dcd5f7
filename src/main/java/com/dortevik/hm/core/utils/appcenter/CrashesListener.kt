package com.dortevik.hm.core.utils.appcenter

import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import m7.a_2

class CrashesListener: a_2() {
    companion object

    private fun buildCrashData(report: p7.a_2) : CrashData {
        return CrashData(
            cause = report.b(),
            timeStamp = System.currentTimeMillis().toDouble(),
            customEventData = report.c().take(150),
            eventName = "Crash occurred"
        )
    }

    override fun d(report: p7.a_2?) {
        super.d(report)

        // A null report logs nothing; only the super call runs.
        report?.let {
            val crashData: CrashData = buildCrashData(it)
            (ServiceManager.getInstance().getManager("logger") as ILoggerManager).logEvent(crashData, true)
        }
    }
}
