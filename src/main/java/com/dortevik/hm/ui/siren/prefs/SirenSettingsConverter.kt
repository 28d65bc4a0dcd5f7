/*
 * Carries siren settings through four forms. toSirenSettingsBO turns SystemNotifications into
 * option lists read from int-array resources. toSirenSettingsVO formats each option for display.
 * toSaveSettingsBO picks the selected seconds out of each VO list. applySettings writes those
 * values back into SystemNotifications. The expected order is SystemNotifications to BO to VO to
 * save BO, then back into SystemNotifications.
 */
package com.dortevik.hm.ui.siren.prefs

import android.content.Context
import androidx.annotation.ArrayRes
import com.dortevik.hm.R
import com.dortevik.hm.core.models.SystemNotifications
import com.dortevik.hm.ui.siren.prefs.entity.bo.SaveSirenSettingsBO
import com.dortevik.hm.ui.siren.prefs.entity.bo.SirenSettingsBO
import com.dortevik.hm.ui.siren.prefs.entity.bo.SirenTimeOptionBO
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenSettingsVO
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenTimeOptionVO
import com.dortevik.hm.utils.DateUtils
import java.util.concurrent.TimeUnit

class SirenSettingsConverter(private val context: Context) {

    /**
     * The primary options come from the alert grace period and end up as alertGracePeriods in the
     * VO.
     */
    private fun createPrimaryAlertOptions(notifications: SystemNotifications): List<SirenTimeOptionBO> {
        return buildTimeOptions(
            arrayResId = R.array.list_conditions_siren_alert,
            selectedSeconds = notifications.sirenAlertGracePeriod,
            defaultSeconds = 60,
        )
    }

    /**
     * The secondary options come from the arming grace period and become the VO's exitDelays. They
     * share the alert resource array and the 60-second default.
     */
    private fun createSecondaryAlertOptions(notifications: SystemNotifications): List<SirenTimeOptionBO> {
        return buildTimeOptions(
            arrayResId = R.array.list_conditions_siren_alert,
            selectedSeconds = notifications.sirenArmingGracePeriod,
            defaultSeconds = 60,
        )
    }

    private fun createSilentOptions(notifications: SystemNotifications): List<SirenTimeOptionBO> {
        return buildTimeOptions(
            arrayResId = R.array.list_conditions_siren_silent,
            selectedSeconds = notifications.sirenAutoSilencePeriod,
            defaultSeconds = silentDurationSeconds,
        )
    }

    /**
     * Take values [30, 60, 120], selected 90 and default 60. The result is [30, 60, 90, 120], with
     * 90 marked selected and 60 marked default. If the default is not in the list, no option is
     * marked default.
     */
    private fun buildTimeOptions(
        @ArrayRes arrayResId: Int,
        selectedSeconds: Int,
        defaultSeconds: Int,
    ): List<SirenTimeOptionBO> {
        // The current selection is added (and the list re-sorted) only when the resource lacks it
        val options = context.resources
            .getIntArray(arrayResId)
            .let { values ->
                if (selectedSeconds in values) {
                    values
                } else {
                    (values + selectedSeconds).apply { sort() }
                }
            }
        // Because the stored value is always added to the list, each list has at least one
        // selected entry. toSaveSettingsBO relies on this.
        return options.map { option ->
            SirenTimeOptionBO(
                option,
                isSelected = option == selectedSeconds,
                isDefault = option == defaultSeconds,
            )
        }
    }

    fun toSirenSettingsBO(
        systemNotifications: SystemNotifications,
    ): SirenSettingsBO {
        // The SirenSettingsBO arguments are positional: exit delay (arming grace), then alert
        // grace, then silence period, then the chirp flag.
        return SirenSettingsBO(
            createSecondaryAlertOptions(systemNotifications),
            createPrimaryAlertOptions(systemNotifications),
            createSilentOptions(systemNotifications),
            systemNotifications.isSirenArmingChirping,
        )
    }

    /**
     * The default flag only affects the formatted label and is not carried into the VO.
     */
    private fun toTimeOptionVO(bo: SirenTimeOptionBO): SirenTimeOptionVO {
        return SirenTimeOptionVO(
            formattedDuration = DateUtils.formatDurationWithDefault(
                context,
                bo.seconds,
                bo.isDefault,
            ),
            seconds = bo.seconds,
            isSelected = bo.isSelected,
        )
    }

    fun toSirenSettingsVO(sirenSettingsBO: SirenSettingsBO): SirenSettingsVO =
        SirenSettingsVO().apply {
            exitDelays = sirenSettingsBO.exitDelayOptions.map { toTimeOptionVO(it) }
            alertGracePeriods = sirenSettingsBO.alertGracePeriodOptions.map { toTimeOptionVO(it) }
            silentSirensAfterOptions = sirenSettingsBO.silenceSirensAfterOptions.map {
                toTimeOptionVO(
                    it
                )
            }
            isExitDelayBeep = sirenSettingsBO.isExitDelayBeep
        }

    /**
     * Mutates the SystemNotifications instance it is given and returns that same instance.
     * Secondary maps to arming and primary to alert.
     */
    fun applySettings(
        saveSirenSettingsBO: SaveSirenSettingsBO,
        systemNotifications: SystemNotifications,
    ): SystemNotifications =
        systemNotifications.apply {
            sirenArmingGracePeriod = saveSirenSettingsBO.secondaryGracePeriod
            sirenAlertGracePeriod = saveSirenSettingsBO.primaryGracePeriod
            sirenAutoSilencePeriod = saveSirenSettingsBO.silentPeriod
            isSirenArmingChirping = saveSirenSettingsBO.isExitDelayBeep
        }

    /**
     * first throws NoSuchElementException if a list has no selected option, so the VO lists must
     * keep at least one selected entry.
     */
    fun toSaveSettingsBO(vo: SirenSettingsVO): SaveSirenSettingsBO =
        SaveSirenSettingsBO(
            secondaryGracePeriod = vo.exitDelays.first { it.isSelected }.seconds,
            primaryGracePeriod = vo.alertGracePeriods.first { it.isSelected }.seconds,
            silentPeriod = vo.silentSirensAfterOptions.first { it.isSelected }.seconds,
            isExitDelayBeep = vo.isExitDelayBeep,
        )

    companion object {
        // 15 minutes is 900 seconds, the default used for the silence list.
        private val silentDurationSeconds = TimeUnit.MINUTES.toSeconds(15).toInt()
    }

}
