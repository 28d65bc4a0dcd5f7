/*
 * Flattens groups, each with optional children, into RecyclerView's single position list: one row
 * per group, followed by its children when that group is expanded. Subclasses supply counts, view
 * types and holders. This class maps adapter positions back to group or child indexes and routes
 * holder creation by view type. It also toggles groups on header clicks with matching insert or
 * remove notifications. Expansion state lives here, keyed by group index.
 */
package com.dortevik.hm.ui.log.expand

import android.util.SparseBooleanArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.ui.log.expand.holder.ExpandedHolder

abstract class ExpandableAdapter<CVH : RecyclerView.ViewHolder, GVH : RecyclerView.ViewHolder, C, G> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by group index, not by group data, so a state stays with its index when groups are
     * added, removed or reordered.
     */
    private val expandedStates = SparseBooleanArray()

    // Adapter position of the first child of the given group
    private fun getFlatPosition(groupIndex: Int): Int {
        // Counts one header plus any visible children for each earlier group, then one more for
        // this group's own header. Example: group 0 expanded with 3 children, group 1 collapsed,
        // groupIndex 2 gives 1+3, +1, +1 = 6.
        var flatPosition = 0
        for (iGroupIndex in 0 until groupIndex) {
            flatPosition++
            if (isGroupExpanded(iGroupIndex)) {
                flatPosition += getChildCount(iGroupIndex)
            }
        }
        flatPosition++
        return flatPosition
    }

    // Maps an adapter position to a group or to a child of an expanded group
    private fun resolvePosition(flatPosition: Int): ExpandedPosition {
        // Walks groups in order, consuming one row per header and the children of expanded groups.
        // It stops when the remainder lands on a header or inside a child range; child rows
        // resolve only while expandAll is true. Example with expandAll, group 0 expanded with 2
        // children, group 1 collapsed: position 2 gives Child(0, 1), and position 3 reaches 0 at
        // group 1, giving Group(1).
        var remainingFlatPosition = flatPosition
        for (groupIndex in 0..getGroupCount()) {
            if (remainingFlatPosition <= 0 || isGroupExpanded(groupIndex)) {
                if (remainingFlatPosition > 0 && isGroupExpanded(groupIndex)) {
                    remainingFlatPosition--
                    if (expandAll && remainingFlatPosition < getChildCount(groupIndex)) {
                        return ExpandedPosition.Child(groupIndex, remainingFlatPosition)
                    }
                    remainingFlatPosition -= getChildCount(groupIndex)
                } else if (remainingFlatPosition == 0) {
                    return ExpandedPosition.Group(groupIndex)
                }
            } else {
                remainingFlatPosition--
            }
        }
        // Reached when the position matches no group or child.
        throw IndexOutOfBoundsException()
    }

    /**
     * SparseBooleanArray.get returns false for unknown indexes, so every group starts collapsed.
     */
    private fun isGroupExpanded(groupIndex: Int) = expandedStates[groupIndex]

    fun collapseGroup(position: Int) {
        if (isGroupExpanded(position)) {
            // No-op when already collapsed; removes getChildCount rows starting right after this
            // group's header.
            notifyItemRangeRemoved(getFlatPosition(position), getChildCount(position))
            expandedStates.put(position, false)
        }
    }

    fun expandGroup(position: Int) {
        if (!isGroupExpanded(position)) {
            // Mirrors collapseGroup: inserts the children right after the header, only when
            // currently collapsed.
            notifyItemRangeInserted(getFlatPosition(position), getChildCount(position))
            expandedStates.put(position, true)
        }
    }

    open fun onBindChildViewHolder(holder: CVH, groupIndex: Int, childIndex: Int) {
    }

    /**
     * Header clicks toggle the group; the listener uses groupIndex as captured at bind time and
     * animates an ExpandedHolder after the notification is sent.
     */
    open fun onBindGroupViewHolder(holder: GVH, groupIndex: Int) {
        if (holder is ExpandedHolder) {
            holder.setExpanded(isGroupExpanded(groupIndex))
        }
        holder.itemView.setOnClickListener {
            if (isGroupExpanded(groupIndex)) {
                collapseGroup(groupIndex)
                (holder as? ExpandedHolder)?.collapse()
            } else {
                expandGroup(groupIndex)
                (holder as? ExpandedHolder)?.expand()
            }
        }
    }

    /**
     * Must agree with getFlatPosition and resolvePosition on which rows exist.
     */
    override fun getItemCount(): Int {
        var itemCount = 0
        for (groupIndex in 0 until getGroupCount()) {
            itemCount++
            if (isGroupExpanded(groupIndex)) {
                itemCount += getChildCount(groupIndex)
            }
        }
        return itemCount
    }

    abstract fun getGroupCount(): Int
    abstract fun getGroupViewType(groupIndex: Int): Int
    /**
     * onCreateViewHolder sees only the view type, so group and child view types must not overlap.
     */
    abstract fun isGroupViewType(viewType: Int): Boolean

    abstract fun getChildCount(groupIndex: Int): Int
    abstract fun getChildViewType(groupIndex: Int, childIndex: Int): Int

    protected abstract fun createGroupViewHolder(parent: ViewGroup, viewType: Int): GVH
    protected abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): CVH

    override fun getItemViewType(position: Int): Int {
        return when (val expandedPosition = resolvePosition(position)) {
            is ExpandedPosition.Group -> getGroupViewType(expandedPosition.groupIndex)
            is ExpandedPosition.Child -> getChildViewType(expandedPosition.groupIndex, expandedPosition.childIndex)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val expandedPosition = resolvePosition(position)) {
            is ExpandedPosition.Group -> onBindGroupViewHolder(holder as GVH, expandedPosition.groupIndex)
            is ExpandedPosition.Child -> onBindChildViewHolder(holder as CVH, expandedPosition.groupIndex, expandedPosition.childIndex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (isGroupViewType(viewType)) {
            createGroupViewHolder(parent, viewType)
        } else {
            createChildViewHolder(parent, viewType)
        }
    }

    /**
     * Sealed, so the when expressions over a resolved position are exhaustive without an else.
     */
    sealed class ExpandedPosition {
        class Group(val groupIndex: Int) : ExpandedPosition()
        class Child(val groupIndex: Int, val childIndex: Int) : ExpandedPosition()
    }

    /**
     * While false, positions inside an expanded group's children do not resolve to a Child in
     * resolvePosition.
     */
    var expandAll = false
}
