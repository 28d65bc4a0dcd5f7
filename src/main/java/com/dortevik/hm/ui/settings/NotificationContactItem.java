/*
 * Compound view holding a title, an add link, an optional test button, a list of contact strings
 * and an optional divider, all set from XML attributes. Clicks and reorders go to a
 * ContactItemListener set through setListener. An ItemTouchHelper built on SwipeItemTouchHelper is
 * attached to the list. While dragging, onItemMove moves entries in the adapter's own list, and
 * when the drag ends the reordered list and the start and end positions are reported. setAdapter
 * must be called before moves or reorder reports, since both read the list's adapter.
 */
package com.dortevik.hm.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.SwipeItemTouchHelper;

import java.util.List;

public class NotificationContactItem extends FrameLayout
        implements View.OnClickListener, SwipeItemTouchHelper.OnItemMoveListener,
        NotificationContactListAdapter.OnStartDragListener {

    private String titleText;
    private String addText;
    private String testText;

    private TextView titleView;
    private TextView addView;
    private Button testButton;
    private RecyclerView contactList;
    private View dividerView;

    private boolean showDivider;
    private boolean showTestButton;
    private boolean draggable;

    private ItemTouchHelper itemTouchHelper;

    private ContactItemListener listener;

    public interface ContactItemListener {
        void onAddContactClick(NotificationContactItem contactItem);
        void onTestClick(NotificationContactItem contactItem);
        void onContactsReordered(List<String> contactList, int startPosition, int endPosition);
    }

    /**
     * readAttributes must run before initViews, because initViews reads the fields it fills.
     */
    public NotificationContactItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initViews(context);
    }

    public NotificationContactItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        final View parent = LayoutInflater.from(context).inflate(R.layout.notification_contacts_item, this, true);

        titleView = parent.findViewById(R.id.notif_contact_item_title);
        titleView.setText(titleText);

        addView = parent.findViewById(R.id.notif_contact_item_add);
        if (!TextUtils.isEmpty(addText)) {
            addView.setText(addText);
        }
        addView.setOnClickListener(this);

        testButton = parent.findViewById(R.id.notif_contact_item_test_button);
        if (!TextUtils.isEmpty(testText)) {
            testButton.setText(testText);
        }
        testButton.setOnClickListener(this);
        testButton.setVisibility(showTestButton ? VISIBLE : GONE);

        contactList = parent.findViewById(R.id.notif_contact_item_list);
        contactList.setNestedScrollingEnabled(false);
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));

        // When dragging is off, no drag flags are set and no move listener is passed.
        final int drags = draggable ? 3 : 0;
        itemTouchHelper = new ItemTouchHelper(new SwipeItemTouchHelper(getContext(), drags,
                4, draggable ? this : null));
        itemTouchHelper.attachToRecyclerView(contactList);

        dividerView = parent.findViewById(R.id.notif_contact_item_divider);
        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.NotificationContactItem, 0, 0);
        try {
            // If attributes are absent the defaults apply: divider hidden, test button shown,
            // dragging off, and no texts.
            titleText = attributes.getString(5);
            testText = attributes.getString(4);
            addText = attributes.getString(0);
            showDivider = attributes.getBoolean(1, false);
            showTestButton = attributes.getBoolean(3, true);
            draggable = attributes.getBoolean(2, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            attributes.recycle();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition) {
        // The list passed on is already in its new order, because onItemMove updated it during the
        // drag.
        listener.onContactsReordered(getAdapter().getContactList(), fromPosition, toPosition);
    }

    /**
     * Called for each step of a drag. It removes the entry and reinserts it in the same list, so
     * [a, b, c] moved from 0 to 2 becomes [b, c, a], and then notifies the adapter of the move.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        final NotificationContactListAdapter adapter = getAdapter();
        final List<String> list = adapter.getContactList();

        final String from = list.get(fromPosition);
        list.remove(fromPosition);
        list.add(toPosition, from);

        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    public NotificationContactListAdapter getAdapter() {
        return (NotificationContactListAdapter) contactList.getAdapter();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.notif_contact_item_test_button) {
            // A listener must have been set before any click.
            listener.onTestClick(this);
        } else if (id == R.id.notif_contact_item_add) {
            listener.onAddContactClick(this);
        }
    }

    public void setAdapter(NotificationContactListAdapter adapter) {
        // The adapter gets this view as its drag listener so it can start drags through the shared
        // ItemTouchHelper.
        adapter.setDragListener(this);
        contactList.setAdapter(adapter);
    }

    public void setListener(ContactItemListener listener) {
        this.listener = listener;
    }

    public void setTestButtonEnabled(boolean enabled) {
        testButton.setEnabled(enabled);
    }
}
