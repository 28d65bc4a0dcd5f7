package com.dortevik.hm.ui.log.expand;

/**
 * Marker interface for view holders that get recycled.
 */
public interface RecycledViewHolder {
}
