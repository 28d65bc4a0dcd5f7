/*
 * Adds a row of trigger icons to each mode item in the base modes list. inflateItemView attaches
 * the icon layout into the item's icons container, and the ViewHolder looks those icons up by id.
 * setModesAndTriggers stores the per-mode trigger lists, and onBindViewHolder then shows up to
 * four device types whose triggers are ON for that mode. A "more" icon appears when the mode has
 * over four active triggers. setModes replaces only the modes and keeps whatever triggers were set
 * last.
 */
package com.dortevik.hm.ui.triggers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.models.Device.Type
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.ui.device.AbsModesAdapter
import com.dortevik.hm.ui.device.ModeTriggersVO

class TriggersModesAdapter(
    context: Context,
    modes: List<Mode>,
    onModeClickListener: AbsModesAdapter.OnModeClickListener
) : AbsModesAdapter(context, modes, onModeClickListener) {

    /**
     * Stays null until setModesAndTriggers is called; while it is null or empty, every row hides
     * its icons container.
     */
    private var triggers: List<ModeTriggersVO>? = null

    /**
     * Shows or hides the one icon for a device type. Both motion detector types share one icon,
     * and types with no icon case are ignored.
     */
    private fun updateTriggerIcons(holder: ViewHolder, type: Type, visible: Boolean) {
        when (type) {
            Type.DOOR_SENSOR -> {
                holder.doorIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.WINDOW_SENSOR -> {
                holder.windowIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.WATER_LEAKAGE -> {
                holder.waterIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.GARAGE_DOOR -> {
                holder.garageIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.MOTION_DETECTOR, Type.MOTION_DETECTOR_SERCOMM -> {
                holder.motionIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.SMOKE_DETECTOR -> {
                holder.smokeIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            Type.NEST_SMOKE -> {
                holder.nestIcon.visibility = if (visible) View.VISIBLE else View.GONE
            }
            else -> {
            }
        }
    }

    override fun createViewHolder(item: View): RecyclerView.ViewHolder {
        return ViewHolder(item)
    }

    /**
     * The icon layout is attached to icons_container (attachToRoot true) before the item view is
     * returned, so the ViewHolder built from this view can find every icon id.
     */
    override fun inflateItemView(parent: ViewGroup): View {
        val itemView = super.inflateItemView(parent)
        LayoutInflater.from(context).inflate(
            R.layout.layout_trigger_icons,
            itemView.findViewById(R.id.icons_container),
            true
        )
        return itemView
    }

    /**
     * Asks for a rebind whenever the modes change.
     */
    override fun setModes(modes: List<Mode>) {
        this.modes = modes
        notifyDataSetChanged()
    }

    /**
     * Sets both lists before one full rebind, so every row is drawn against matching data.
     */
    fun setModesAndTriggers(modes: List<Mode>, triggers: List<ModeTriggersVO>) {
        this.modes = modes
        this.triggers = triggers
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder as ViewHolder
        val mode = modes[position]

        // The container is shown whenever any triggers exist, even if this particular mode has
        // none; the icons inside are then hidden individually.
        if (triggers?.isNotEmpty() == true) {
            holder.iconsContainer.visibility = View.VISIBLE

            var triggerList: List<TriggerVO>? = null
            // The first entry whose modeId matches this mode is used; with no match, triggerList
            // stays null and all icons are hidden.
            for (triggerVO in triggers!!) {
                if (triggerVO.modeId == mode.id) {
                    triggerList = triggerVO.triggers
                    break
                }
            }

            // With a null or empty list, the else branch hides every icon, which clears icons left
            // over from a recycled row.
            if (triggerList?.isNotEmpty() == true) {
                // Holds at most four types, added in Type.values() order, so the first four active
                // types get icons.
                val devices = HashSet<Type>()

                // Counts active triggers over all device types
                var triggersCount = 0
                // A type with no icon case still takes one of the four slots. Example: five ON
                // triggers spread over five types gives four icons, and a count of 5 shows "more".
                for (type in Type.values()) {
                    for (triggerVO in triggerList) {
                        if (type == triggerVO.deviceType && triggerVO.state == TriggerVO.State.ON) {
                            if (devices.size < 4) {
                                devices.add(type)
                            }
                            // Every ON trigger is counted, including ones whose type did not fit
                            // in the set.
                            triggersCount += 1

                        }
                    }
                    // This is reassigned on each outer pass, so the value left after the last type
                    // reflects the full count.
                    holder.moreIcon.visibility = if (triggersCount > 4) View.VISIBLE else View.GONE

                    updateTriggerIcons(holder, type, devices.contains(type))
                }
            } else {
                holder.moreIcon.visibility = View.GONE
                for (type in Type.values()) {
                    updateTriggerIcons(holder, type, false)
                }
            }
        } else {
            holder.iconsContainer.visibility = View.GONE
        }
    }

    /**
     * Fields are resolved once per holder. They require that inflateItemView has already attached
     * the icon layout.
     */
    private inner class ViewHolder(itemView: View) : AbsModesAdapter.ViewHolder(itemView) {
        val iconsContainer: LinearLayout = itemView.findViewById(R.id.layout_trigger_icons)
        val doorIcon: ImageView = itemView.findViewById(R.id.device_trigger_door)
        val windowIcon: ImageView = itemView.findViewById(R.id.device_trigger_window)
        val waterIcon: ImageView = itemView.findViewById(R.id.device_trigger_water)
        val garageIcon: ImageView = itemView.findViewById(R.id.device_trigger_garage)
        private val cameraIcon: ImageView = itemView.findViewById(R.id.device_trigger_camera)
        val motionIcon: ImageView = itemView.findViewById(R.id.device_trigger_motion)
        val smokeIcon: ImageView = itemView.findViewById(R.id.device_trigger_smoke)
        val nestIcon: ImageView = itemView.findViewById(R.id.device_trigger_nest)
        val moreIcon: ImageView = itemView.findViewById(R.id.device_trigger_more)
    }

    companion object
}
