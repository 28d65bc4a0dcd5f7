/*
 * Backs a RecyclerView list of contact strings with optional multi-select. A subclass supplies
 * bindContact to fill each row, while the adapter tracks selection mode, the set of selected
 * strings and an optional drag-start listener. Rows show a toggle icon and a reorder drawable only
 * while selection mode is on; tapping the icon adds or removes that row's string from the selected
 * set and calls RemoveListener.onSelectionChanged. Removals, by swipe through removeItem or in
 * bulk through removeSelected, edit the held list in place and report each removed string to
 * RemoveListener.onRemove. Callers must call notifyDataSetChanged themselves after
 * setSelectionMode.
 */
package com.dortevik.hm.ui.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.SwipeToRemoveAdapter;

import java.util.HashSet;
import java.util.List;

public abstract class NotificationContactListAdapter extends RecyclerView.Adapter<NotificationContactListAdapter.ContactViewHolder> implements SwipeToRemoveAdapter {
    /**
     * Held by reference, not copied, so removals here change the caller's list as well;
     * setContacts replaces it wholesale.
     */
    private List<String> contacts;
    private final RemoveListener<String> removeListener;
    private boolean selectionMode;
    /**
     * Selection is keyed by the contact string, so equal strings in the list share one selected
     * state. Emptied on every setSelectionMode call.
     */
    private final HashSet<String> selectedContacts = new HashSet<>();
    /**
     * Loaded on each onCreateViewHolder, so it stays null until the first holder has been created.
     */
    private Drawable reorderIcon;
    /**
     * While null, touches in selection mode never start a drag.
     */
    private OnStartDragListener dragListener;

    NotificationContactListAdapter(List<String> contacts, RemoveListener<String> removeListener) {
        this.contacts = contacts;
        this.removeListener = removeListener;
    }

    abstract void bindContact(PreferenceItem preference, String contact);

    public List<String> getContactList() {
        return contacts;
    }

    public int getSelectedCount() {
        return selectedContacts.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        String contact = contacts.get(position);
        bindContact(holder.preference, contact);
        // The icon and the reorder drawable both follow selectionMode, so a change of mode shows
        // only after the rows are rebound.
        holder.iconView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Set on every bind, so a recycled holder never keeps the highlight of the row it showed
        // before.
        holder.iconView.setSelected(selectionMode && selectedContacts.contains(contact));
        holder.preference.setIconEventDrawable(selectionMode ? reorderIcon : null);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_contact_item, parent, false);
        reorderIcon = androidx.core.content.ContextCompat.getDrawable(view.getContext(), R.drawable.ic_reorder_24dp);
        return new ContactViewHolder(view);
    }

    public void removeSelected() {
        // Does nothing outside selection mode or with an empty selection, so no change is
        // announced then.
        if (selectionMode && selectedContacts.size() > 0) {
            for (String contact : selectedContacts) {
                // remove(Object) drops only the first equal string. The selected set is not
                // emptied here; the next setSelectionMode call clears it.
                contacts.remove(contact);
                removeListener.onRemove(contact);
            }
            // One full refresh after the loop instead of a notification per removed row.
            notifyDataSetChanged();
        }
    }

    public void setDragListener(OnStartDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Clears the selection both when entering and when leaving, and sends no notification, so
        // rows keep their old look until rebound.
        this.selectionMode = selectionMode;
        selectedContacts.clear();
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // The string is read before removal. The listener runs after the list change, so a
        // listener that reads getItemCount sees the smaller count.
        String contact = contacts.get(position);
        contacts.remove(position);
        notifyItemRemoved(position);
        removeListener.onRemove(contact);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public interface RemoveListener<T> {
        public void onRemove(T contact);

        public void onSelectionChanged();
    }

    public interface OnStartDragListener {
        public void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final PreferenceItem preference;
        private final ImageView iconView;

        @SuppressLint("ClickableViewAccessibility")
        ContactViewHolder(View view) {
            super(view);

            preference = view.findViewById(R.id.contact_pref);
            preference.setDividersVisibility(false);
            preference.setClickable(true);
            preference.setBackgroundResource(android.R.color.white);
            preference.setOnTouchListener((v, event) -> onTouch(v, event));

            iconView = view.findViewById(R.id.contact_icon);
            iconView.setOnClickListener(v -> onIconClick(v));
        }

        /**
         * Returns false so the touch still reaches the preference's own handling. In selection
         * mode, an ACTION_DOWN on the preference starts a drag through dragListener.
         */
        private boolean onTouch(View view, MotionEvent motionEvent) {
            if (selectionMode && MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                if (dragListener != null) {
                    dragListener.onStartDrag(this);
                }
            }
            return false;
        }

        private void onIconClick(View view) {
            // NO_POSITION means the holder no longer maps to a row, for example during a removal,
            // so the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The toggle reads the view's selected state, which onBindViewHolder sets from
            // selectedContacts, so the view and the set stay in step.
            if (iconView.isSelected()) {
                selectedContacts.remove(contacts.get(position));
                iconView.setSelected(false);
            } else {
                selectedContacts.add(contacts.get(position));
                iconView.setSelected(true);
            }
            // Called after every toggle, in both directions.
            removeListener.onSelectionChanged();
        }
    }
}
