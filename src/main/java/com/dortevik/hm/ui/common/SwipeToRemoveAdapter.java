package com.dortevik.hm.ui.common;

/**
 * Should be implemented by a RecyclerView.Adapter to handle swiped item deletion
 */
public interface SwipeToRemoveAdapter {
    /**
     * Called with the adapter position of the row whose remove area was tapped.
     */
    void removeItem(int position);
}
