/*
 * Configures ItemTouchHelper for reordering contacts by drag. Each move is forwarded to the
 * listener as a from/to position pair, and onActionCompleted fires when the gesture returns to
 * idle.
 */
package com.dortevik.hm.ui.promonitoring;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class ProMonitoringContactsTouchHelper extends ItemTouchHelper.Callback {

    private final ActionCompletionListener actionListener;


    public ProMonitoringContactsTouchHelper(ActionCompletionListener listener) {
        super();
        this.actionListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 3 combines the UP and DOWN drag directions; swipe flags are 0, so rows cannot be swiped.
        return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
    }

    /**
     * With long-press drag off, a drag starts only when ItemTouchHelper.startDrag is called.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true accepts the move, so ItemTouchHelper keeps dragging from the target
        // position.
        this.actionListener.onMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // 0 is the idle state, reached once the current action has ended
        if (actionState == 0) {
            this.actionListener.onActionCompleted();
        }
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface ActionCompletionListener {
        void onMoved(int fromPosition, int toPosition);
        void onActionCompleted();

    }
}
