/*
 * Feeds a RecyclerView of emergency phone numbers, followed by two fixed rows: one to choose
 * another number and one to cancel. The view type depends only on position: the last row is
 * cancel, the one before it is another number, and all earlier rows are numbers. Taps on a row go
 * to the matching listener method. Number rows show a matching contact's name when the contacts
 * manager finds one.
 */
package com.dortevik.hm.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.core.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

class EmergencyAdapter extends RecyclerView.Adapter<EmergencyAdapter.EmergencyHolder> {
    private int grayColor;
    private int redColor;

    interface OnEmergencyListener {
        void onNumberSelected(String number);
        void onAnotherNumber();
        void onCancel();
    }

    /**
     * After construction this is never null, because the constructor already calls setNumbers. Its
     * last two entries are always the two label strings.
     */
    private List<String> numbers;

    private OnEmergencyListener listener;
    private String anotherNumberLabel;
    private String cancelLabel;

    @Override
    public void onBindViewHolder(EmergencyHolder holder, int position) {
        // Looks up a contact for the raw number, then shows its name before the formatted national
        // number, or only the number when no contact matches.
        if (getItemViewType(position) == 0) {
            String number = numbers.get(position);
            IContactsManager contactsManager = (IContactsManager) ServiceManager.getInstance().getManager("contacts");
            List<Contact> contacts = contactsManager.searchContacts(number, true);

            String readableNumber = PhoneUtils.formatPhoneNumber(PhoneUtils.getNationalNumber(number));
            holder.numberText.setText(!contacts.isEmpty() ? contacts.get(0).getName() + " " + readableNumber : readableNumber);
        } else {
            holder.numberText.setText(numbers.get(position));
        }
        // Only the cancel row, type 2, is red; every other row is gray.
        holder.numberText.setTextColor(getItemViewType(position) == 2 ? redColor : grayColor);
    }

    @Override
    public EmergencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_emergency_numbers_item, parent, false);
        return new EmergencyHolder(view);
    }

    EmergencyAdapter(Context context, OnEmergencyListener listener) {
        this.listener = listener;
        // Both labels must be read before setNumbers, because setNumbers appends them.
        anotherNumberLabel = context.getString(R.string.emergency_choose_number_another);
        cancelLabel = context.getString(R.string.cancel);
        setNumbers(new ArrayList<>());
        grayColor = ContextCompat.getColor(context, R.color.colorGrayLight);
        redColor = ContextCompat.getColor(context, R.color.colorRed);
    }

    class EmergencyHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        EmergencyHolder(View view) {
            super(view);
            numberText = view.findViewById(R.id.emergency_item_number);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // Skips taps that land while the adapter has no position for this holder,
                        // such as during a pending data change.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        switch (EmergencyAdapter.this.getItemViewType(position)) {
                            case 0:
                                listener.onNumberSelected(numbers.get(position));
                                break;
                            case 1:
                                listener.onAnotherNumber();
                                break;
                            case 2:
                                listener.onCancel();
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Appends the two labels to the given list itself rather than to a copy. For example, [A, B]
     * becomes [A, B, another, cancel], with four rows.
     */
    void setNumbers(List<String> numbers) {
        this.numbers = numbers;
        this.numbers.add(anotherNumberLabel);
        this.numbers.add(cancelLabel);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return numbers == null ? 0 : numbers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int size = numbers.size();
        // For size 4, position 2 gives 1 (another number), position 3 gives 2 (cancel), and
        // positions 0 and 1 give 0.
        return position == size - 2 ? 1 : (position == size - 1 ? 2 : 0);
    }
}
