/*
 * Shows pin codes in a RecyclerView, one PreferenceItem row per PinItem. Each row has the name as
 * its title and a fixed masked summary, so the code itself never appears in the list. Rows report
 * taps to a single optional listener set through setItemClickListener.
 */
package com.dortevik.hm.ui.pincode;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.ui.common.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PinCodesAdapter extends RecyclerView.Adapter<PinCodesAdapter.PinHolder> {

    private ItemClickListener clickListener;
    /**
     * The adapter's own copy of the items. setItems fills it instead of keeping the caller's list,
     * so later changes to that list do not reach the adapter.
     */
    private ArrayList<PinItem> items = new ArrayList();

    /**
     * Taps that arrive before a listener is set are ignored and do not fail.
     */
    private static final void notifyItemClick(PinCodesAdapter this$0, PinItem data, View view) {
        ItemClickListener itemClickListener = this$0.clickListener;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(data);
        }
    }

    @Override
    public void onBindViewHolder(PinHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object object = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(object, "get(...)");
        final PinItem data = (PinItem) object;
        holder.getPreferenceItem().setSummary("****");
        holder.getPreferenceItem().setTitle(this.items.get(position).getName());
        // The lambda captures the PinItem bound at this moment, so a tap reports the item the row
        // showed when it was last bound.
        holder.getPreferenceItem().setOnClickListener(view -> notifyItemClick(this, data, view));
    }

    @Override
    public PinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Rows are built in code rather than inflated, with dividers turned off. viewType is
        // ignored because there is only one kind of row.
        PreferenceItem item = new PreferenceItem(parent.getContext());
        item.setDividersVisibility(false);
        return new PinHolder(item);
    }

    public final void setItems(List<PinItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items.clear();
        this.items.addAll(items);
    }

    public final void setItemClickListener(ItemClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(PinItem pin);
    }

    public static final class PinHolder extends RecyclerView.ViewHolder {
        private final PreferenceItem preferenceItem;

        public PinHolder(PreferenceItem view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.preferenceItem = view;
        }

        public final PreferenceItem getPreferenceItem() {
            return this.preferenceItem;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
