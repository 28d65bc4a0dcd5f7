/*
 * Turns each crash report that App Center sent successfully into a CrashData record and passes it
 * to the "logger" manager from ServiceManager.
 */
package com.dortevik.hm.core.utils.appcenter

import com.dortevik.hm.core.interfaces.ILoggerManager
import com.dortevik.hm.core.managers.ServiceManager
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.model.ErrorReport

class CrashesListener: AbstractCrashesListener() {
    companion object

    /**
     * Keeps only the first 150 characters of the stack trace and stamps the current time in
     * milliseconds.
     */
    private fun buildCrashData(report: ErrorReport) : CrashData {
        return CrashData(
            report.id,
            System.currentTimeMillis().toDouble(),
            report.stackTrace.take(150),
            "Crash occurred"
        )
    }

    override fun onSendingSucceeded(report: ErrorReport?) {
        super.onSendingSucceeded(report)

        // A null report logs nothing.
        report?.let {
            val crashData: CrashData = buildCrashData(it)
            (ServiceManager.getInstance().getManager("logger") as ILoggerManager).logEvent(crashData, true)
        }
    }
}
