/*
 * The adapter keeps its own list holding the caller's TriggerVO objects and builds each row in
 * code as a SwitchCompat. Binding sets the row's text and checked state from one trigger. Toggling
 * writes the new state into that same object, so callers read the edits back from triggers.
 */
package com.dortevik.hm.ui.triggers

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * One switch row per sensor, named after the device; turning a switch sets the trigger's state to
 * ON or OFF.
 */
class TriggerDevicesAdapter(private val context: Context) :
    RecyclerView.Adapter<TriggerDevicesAdapter.ViewHolder>() {

    /**
     * The edited triggers, in the order they were set.
     */
    val triggers = ArrayList<TriggerVO>()

    fun setTriggers(triggers: List<TriggerVO>?) {
        this.triggers.clear()
        // A null list leaves the adapter empty.
        triggers?.let { this.triggers.addAll(it) }
        // The whole list is redrawn, because any number of rows may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = triggers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val switch = SwitchCompat(context)
        switch.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 16 dp converted to pixels; at a density of 2.0 this gives 32 px, with toInt dropping any
        // fraction.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        switch.setPadding(padding, padding, padding, padding)
        return ViewHolder(switch)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trigger = triggers[position]
        // The old listener is removed first; otherwise setting isChecked on a recycled row would
        // write this state into the trigger that was bound to it before.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.text = trigger.deviceName
        holder.switch.isChecked = trigger.state == TriggerVO.State.ON
        holder.switch.setOnCheckedChangeListener { _, checked ->
            trigger.state = if (checked) TriggerVO.State.ON else TriggerVO.State.OFF
        }
    }

    class ViewHolder(val switch: SwitchCompat) : RecyclerView.ViewHolder(switch)
}
