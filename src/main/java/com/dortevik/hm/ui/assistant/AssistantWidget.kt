/*
 * Answers App Actions widget requests. handleAction picks a flow by the action string. Each flow
 * fetches the mode list through an asynchronous listener and turns the result into a localized
 * sentence. Every path ends in updateWidget, which sends that sentence to the widget as both
 * speech and text. The status flow starts a second asynchronous request for the device list from
 * inside the first callback.
 */
package com.dortevik.hm.ui.assistant

import android.appwidget.AppWidgetManager
import android.content.Context

import com.google.assistant.appactions.widgets.AppActionsWidgetExtension
import com.dortevik.hm.R
import com.dortevik.hm.core.events.DeviceListGetEvent
import com.dortevik.hm.core.events.ModesListGetEvent
import com.dortevik.hm.core.interfaces.IDeviceManager
import com.dortevik.hm.core.interfaces.IModesManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.Device
import com.dortevik.hm.core.models.DeviceStatus
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.utils.DeviceUtils
import com.dortevik.hm.utils.HMEventListener

class AssistantWidget(private val context: Context, private val appWidgetManager: AppWidgetManager,
                      private val widgetId: Int, private val action: String) {

    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    /**
     * Both managers are looked up by key on the ServiceManager singleton when the object is built.
     * The cast throws at once if the object under a key does not implement the expected interface.
     */
    val modesManager: IModesManager = serviceManager.getManager("modes") as IModesManager
    val deviceManager: IDeviceManager = ServiceManager.getInstance().getManager("device") as IDeviceManager

    /**
     * A non-empty message on the event counts as a failed listing. Both that case and a missing
     * OFF mode reply with the disarm error text. The done text is sent right after disableMode is
     * called, without waiting for any outcome from it.
     */
    private fun disarmMode() {
        modesManager.listModes(object : HMEventListener<ModesListGetEvent>  {
            override fun onEvent(event: ModesListGetEvent) {
                with(event) {
                    var text = ""
                    if (message.isNullOrEmpty()) {
                        val offMode = modes.find { it.type == Mode.Type.OFF }
                        if (offMode == null) {
                            text = context.getString(R.string.assist_error_disarm)
                            updateWidget(text)
                        } else {
                            modesManager.disableMode(offMode)
                            text = context.getString(R.string.assist_disarm_done)
                            updateWidget(text)
                        }
                    } else {
                        text = context.getString(R.string.assist_error_disarm)
                        updateWidget(text)
                    }
                }
            }
        })
    }

    /**
     * Builds the reply in two asynchronous steps. The current mode's name comes from the mode
     * list, then the device list is scanned for low battery and faults.
     */
    private fun getStatus() {
        modesManager.listModes(object : HMEventListener<ModesListGetEvent> {
            override fun onEvent(event: ModesListGetEvent) {
                // If no mode has isRunCurrent set to true, including when the list is empty, an
                // error is spoken instead.
                val currentMode = event.modes.firstOrNull { it.isRunCurrent == true }
                if (currentMode == null) {
                    updateWidget(context.getString(R.string.assist_error_status))
                    return
                }
                val modeName = currentMode.name
                var text = ""
                deviceManager.listDevices(object : HMEventListener<DeviceListGetEvent> {
                    override fun onEvent(event: DeviceListGetEvent) {
                        with(event) {
                            if (devices.isNullOrEmpty()) {
                                text = context.getString(R.string.assist_error_status)
                                updateWidget(text)
                            } else {
                                val lowBatDevices = mutableListOf<Device>()
                                for (device in devices) {
                                    // A device counts as low on battery if
                                    // DeviceUtils.isBatteryLow says so or if its reported battery
                                    // status is LOW.
                                    if (DeviceUtils.isBatteryLow(device)
                                        || device.status.batteryStatus == DeviceStatus.BatteryStatus.LOW) {
                                        lowBatDevices.add(device)
                                    }
                                }
                                val faultDevices = mutableListOf<Device>()
                                for (device in devices) {
                                    if (DeviceUtils.hasFault(device)) {
                                        faultDevices.add(device)
                                    }
                                }

                                // The reply grows by appending. Take 5 devices, 2 of them low on
                                // battery and 1 faulty. The text gets the low battery part (count
                                // 2 plus names joined with ", ") and the fault part (count 1).
                                // Because 5 exceeds the 2 or 3 distinct flagged devices, the
                                // rest-normal part is added too.
                                text = context.getString(R.string.assist_get_status_resp_system, modeName)
                                if (lowBatDevices.isEmpty() && faultDevices.isEmpty()) {
                                    text += context.getString(R.string.assist_get_status_resp_all_normal)
                                } else {
                                    if (!lowBatDevices.isEmpty()) {
                                        val deviceNames = lowBatDevices.map { it.deviceName }
                                                .joinToString { it }
                                        text += context.getString(R.string.assist_get_status_resp_low_battery,
                                                lowBatDevices.size, deviceNames)
                                    }
                                    if (!faultDevices.isEmpty()) {
                                        val deviceNames = faultDevices.map { it.deviceName }
                                                .joinToString { it }
                                        text += context.getString(R.string.assist_get_status_resp_fault,
                                                faultDevices.size, deviceNames)
                                    }
                                    // A device can be both low on battery and faulty, so it is
                                    // counted only once when deciding whether any device is fine.
                                    if (devices.size > lowBatDevices.union(faultDevices).size) {
                                        text += context.getString(R.string.assist_get_status_resp_rest_normal)
                                    }
                                }

                                updateWidget(text)
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * The error handling matches disarmMode. A non-empty event message, or no mode of type AWAY,
     * yields the switch error text. Otherwise the found mode is passed to modesManager and the
     * away done text is sent.
     */
    private fun switchToAway() {
        modesManager.listModes(object : HMEventListener<ModesListGetEvent>  {
            override fun onEvent(event: ModesListGetEvent) {
                with(event) {
                    var text = ""
                    if (message.isNullOrEmpty()) {
                        val offMode = modes.find { it.type == Mode.Type.AWAY }

                        if (offMode == null)
                        {
                            text = context.getString(R.string.assist_error_switch)
                            updateWidget(text)
                        }
                        else
                        {
                            modesManager.disableMode(offMode)
                            text = context.getString(R.string.assist_switch_to_away_done)
                            updateWidget(text)
                        }
                    } else {
                        text = context.getString(R.string.assist_error_switch)
                        updateWidget(text)
                    }
                }
            }
        })
    }

    /**
     * Builds a one-off widget extension and applies it to this widgetId. Each reply path calls
     * this exactly once.
     */
    private fun updateWidget(text: String) {
        val updater = AppActionsWidgetExtension
                .newBuilder(appWidgetManager)
                .setResponseSpeech(text)
                .setResponseText(text)
                .build()
        updater.updateWidget(widgetId)
    }

    /**
     * An unknown action string matches no branch, so nothing is requested and the widget gets no
     * update.
     */
    fun handleAction() {
        with(action) {
            when(this) {
                "MODE_DISARM" -> disarmMode()
                "GET_STATUS"  -> getStatus()
                "MODE_AWAY"   -> switchToAway()
            }
        }
    }
}
