/*
 * Extends ItemTouchHelper's callback so list rows can be reordered by a long-press drag and swiped
 * aside to show an undo area at the left edge and a remove area at the right. onChildDraw loads
 * drawables, sizes and paints the first time it runs, then paints the red background, the delete
 * icon and both labels for the moving row. onSwiped records the swiped row and puts a touch
 * listener on the RecyclerView that either restores the row or asks the adapter to remove it.
 * onMove and clearView track a drag's first and last positions, so the listener hears about each
 * step and then gets one summary.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;

/**
 * Handles touch events for swipeable items
 */
public class SwipeItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    /**
     * Notified about item move and drag-finish events
     */
    public interface OnItemMoveListener {
        /**
         * Called on every drag step with the row's adapter positions before and after that single
         * step.
         */
        void onItemMove(int oldPosition, int currentPosition);
        /**
         * Called once when a drag ends, with the first origin and the last target, and only if
         * they differ; for example, dragging 2 to 3 to 4 gives onItemMove(2,3), onItemMove(3,4),
         * then onItemDragFinished(2,4).
         */
        void  onItemDragFinished(int oldPosition, int newPosition);
    }

    private Drawable deleteIcon;
    private Drawable backgroundDrawable;
    /**
     * Width in pixels of each tappable area; it stays 0 until initResources runs on the first
     * onChildDraw, and onSwiped sizes its hit areas from it.
     */
    private int buttonWidth;
    /**
     * Gap from the row's right edge to the delete icon, chosen so the icon sits centred in the
     * remove area.
     */
    private int iconLeftOffset;

    /**
     * Adapter position where the current drag began, and its latest target; both are NO_POSITION
     * when no drag is in progress.
     */
    private int dragFromPosition = RecyclerView.NO_POSITION;
    private int dragToPosition = RecyclerView.NO_POSITION;
    /**
     * Row that was swiped open and is waiting for undo or remove, or NO_POSITION.
     */
    private int swipedPosition = RecyclerView.NO_POSITION;

    private Context context;
    private OnItemMoveListener listener;

    /**
     * Makes sure initResources builds the drawables and paints only once, on the first draw.
     */
    private boolean resourcesReady;
    private Paint smallTextPaint;
    private Paint undoTextPaint;
    private String removeText;
    private String undoText;
    private int textMargin;

    /**
     * dragDirs and swipeDirs are passed to SimpleCallback as the directions it allows.
     */
    public SwipeItemTouchHelper(Context context, int dragDirs, int swipeDirs, OnItemMoveListener listener) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Creates required resources
     */
    private void initResources() {
        // The color resource is loaded as a drawable so it can be given bounds and drawn like the
        // icon.
        backgroundDrawable = ContextCompat.getDrawable(context, R.color.colorRedOffline);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Resources res = context.getResources();
        buttonWidth = res.getDimensionPixelSize(R.dimen.swipe_item_btn_width);
        textMargin = res.getDimensionPixelSize(R.dimen.swipe_item_text_margin);
        undoText = res.getString(R.string.undo).toUpperCase();
        removeText = res.getString(R.string.remove);
        // Centres the icon in the button: with buttonWidth 80 and an icon 24 wide, 80/2 - 24/2 =
        // 28, so the icon spans from right-52 to right-28.
        iconLeftOffset = buttonWidth / 2 - deleteIcon.getIntrinsicWidth() / 2;
        resourcesReady = true;
        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.text_size_x_small));
        smallTextPaint.setColor(Color.WHITE);
        undoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        undoTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.text_size_medium));
        undoTextPaint.setColor(Color.WHITE);
    }

    @Override
    public void onSwiped(final RecyclerView.ViewHolder vh, int swipeDir) {
        View itemView = vh.itemView;
        // Both hit areas span the row's height in the RecyclerView's coordinates, which match the
        // touch coordinates the listener receives: undo is the leftmost buttonWidth pixels and
        // remove is the rightmost.
        final Rect undoRect = new Rect(0, itemView.getTop(), buttonWidth, itemView.getBottom());
        final Rect removeRect = new Rect(itemView.getWidth() - buttonWidth, itemView.getTop(), itemView.getWidth(), itemView.getBottom());
        final RecyclerView root = (RecyclerView) itemView.getParent();
        final RecyclerView.Adapter adapter = root.getAdapter();
        final int p = vh.getAdapterPosition();
        // Only one row stays swiped open, so a previously swiped row is rebound to draw it back in
        // place.
        if(swipedPosition != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(swipedPosition);
        }
        swipedPosition = p;
        // Replaces any earlier listener; it acts only on an ACTION_DOWN inside one of the two
        // areas and then removes itself, and every other touch falls through because it returns
        // false.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) ev.getX();
                    int y =  (int) ev.getY();
                    if (undoRect.contains(x, y)) {
                        swipedPosition = RecyclerView.NO_POSITION;
                        // Rebinding the row draws it in its normal place, and that is how undo
                        // restores it.
                        adapter.notifyItemChanged(p);
                        root.setOnTouchListener(null);
                        return true;
                    } else if (removeRect.contains(x, y)) {
                        swipedPosition = RecyclerView.NO_POSITION;
                        ((SwipeToRemoveAdapter) adapter).removeItem(p);
                        root.setOnTouchListener(null);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Dropping a row back where it started leaves both positions equal, so no finish event is
        // sent.
        if (listener != null && dragFromPosition != RecyclerView.NO_POSITION && dragToPosition != RecyclerView.NO_POSITION && dragFromPosition != dragToPosition) {
            listener.onItemDragFinished(dragFromPosition, dragToPosition);
        }

        // Resets both positions so the first onMove of the next drag records a new origin.
        dragFromPosition = dragToPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View itemView = viewHolder.itemView;
        int position = viewHolder.getAdapterPosition();
        // A row with no adapter position, such as one being removed, is skipped entirely,
        // including the super call that moves it.
        if(position == RecyclerView.NO_POSITION)
            return;
        if(!resourcesReady)
            initResources();
        // Fills from the row's shifted right edge back to its right edge, which is the strip a
        // leftward swipe reveals: with right 1080 and dX -100 it covers x 980 to 1080.
        backgroundDrawable.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        backgroundDrawable.draw(canvas);
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
        int intrinsicHeight = deleteIcon.getIntrinsicHeight();
        // Vertical centre of the row; the icon's bottom sits on it and the remove label's baseline
        // is textMargin below it.
        int topOffset = itemView.getTop() + itemHeight / 2;
        int deleteLeft = itemView.getRight() - iconLeftOffset - intrinsicWidth;
        int deleteRight = itemView.getRight() - iconLeftOffset;
        deleteIcon.setBounds(deleteLeft, topOffset - intrinsicHeight, deleteRight, topOffset);
        deleteIcon.draw(canvas);
        float[] width = new float[1];
        // Measures how much of the label fits in buttonWidth and writes that width into width[0].
        smallTextPaint.breakText(removeText, true, buttonWidth, width);
        float textOffset = width[0];

        // deleteRight - intrinsicWidth/2 is the icon's horizontal centre, so subtracting half the
        // text width centres the label under the icon.
        canvas.drawText(removeText, deleteRight - intrinsicWidth/2 - textOffset/2, topOffset + textMargin, smallTextPaint);
        Rect r = new Rect();
        undoTextPaint.getTextBounds(undoText, 0, undoText.length() - 1, r);
        // The undo label starts textMargin from the left edge, and its baseline is set half the
        // measured text height below the row's centre.
        canvas.drawText(undoText, textMargin, topOffset + r.height()/2, undoTextPaint);

        // The super call applies the dX and dY translation to the row itself.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Without a listener, moves are refused and no drag positions are recorded.
        if(listener != null) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Keeps only the first origin of a drag, while each step updates the target.
            if(dragFromPosition == RecyclerView.NO_POSITION) {
                dragFromPosition = from;
            }
            dragToPosition = to;
            listener.onItemMove(from, to);
            return true;
        }
        return false;
    }
}
