/*
 * Loads, edits and saves one duration setting through the manager registered as "butterfleye" in
 * ServiceManager, reporting each outcome to the caller's listener. The last duration that loaded
 * or saved without an error message is cached in selectedDuration, and getSettingsCount returns
 * that cache. The cache stays 0 until one of those succeeds. Both network callbacks ignore
 * responses of any other event type, so a listener hears nothing unless the matching response
 * event arrives.
 */
package com.dortevik.hm.ui.butterfleye.prefs.interactor

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeEventListener
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeSaveServiceSettingsResponseEvent
import com.dortevik.hm.core.butterfleye.net.events.ButterfleyeServiceSettingsResponseEvent
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.more.ServiceSettingsDurationDialog
import com.dortevik.hm.utils.HMLog

class SettingsInteractorImpl(
    private val context: Context,
    private val fragmentManager: FragmentManager
) :
    SettingsInteractor {

    private val tag = SettingsInteractor::class.java.simpleName

    private var selectedDuration = 0

    /**
     * Asks the manager to sync the account and waits for a settings response. Success needs both a
     * blank message and a non-null value. For example, message "" with value 30 caches 30 and
     * calls onSettingRead(30). Message "" with a null value goes to onSettingError with that blank
     * message.
     */
    override fun loadSettings(settingListener: GetSettingListener) {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).syncAccount(object:
            ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent) {
                if (event is ButterfleyeServiceSettingsResponseEvent) {
                    HMLog.debug(tag, "Received loaded duration, value = ${event.value}")
                    val settingsEvent = event as ButterfleyeServiceSettingsResponseEvent
                    if (settingsEvent.message.isBlank() && settingsEvent.value != null) {
                        selectedDuration = settingsEvent.value!!
                        settingListener.onSettingRead(settingsEvent.value!!)
                    } else {
                        settingListener.onSettingError(settingsEvent.message)
                    }
                }
            }
        })
    }

    /**
     * Shows a duration dialog bounded by minValue and maxValue and starting at currentValue. The
     * callback runs only on a positive click and receives the dialog's duration. This neither
     * saves nor caches the value; that is left to saveSetting.
     */
    override fun observeSetting(
        minValue: Int,
        maxValue: Int,
        currentValue: Int,
        callback: (Int) -> Unit
    ) {
        val dialog = ServiceSettingsDurationDialog(context, minValue, maxValue, currentValue)
        dialog.setOnClickDialogListener(object : MaterialDialogFragment.OnClickDialogListener {
            // The dialog is dismissed only after the callback has run.
            override fun onPositiveClick(fragment: DialogFragment) {
                callback(dialog.duration)
                fragment.dismiss()
            }

            override fun onNegativeClick(fragment: DialogFragment) {
            }
        })
        dialog.show(fragmentManager)
    }

    /**
     * Sends the duration through getVideoPage and reacts only to the save-settings response event.
     * A blank message counts as success.
     */
    override fun saveSetting(duration: Int, settingListener: SaveSettingListener) {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).getVideoPage(duration, object :
            ButterfleyeEventListener {
            override fun onResponse(event: ButterfleyeResponseEvent) {
                if (event is ButterfleyeSaveServiceSettingsResponseEvent) {
                    // The requested duration is cached only when the save reports no error.
                    if (event!!.message.isBlank()) {
                        selectedDuration = duration
                        settingListener.onSettingSaved()
                    } else {
                        settingListener.onSettingSaveError(event!!.message)
                    }
                }
            }
        })

    }

    /**
     * Returns the cached duration, not a count, and 0 before any successful load or save.
     */
    override fun getSettingsCount(): Int {
        return selectedDuration
    }

}
