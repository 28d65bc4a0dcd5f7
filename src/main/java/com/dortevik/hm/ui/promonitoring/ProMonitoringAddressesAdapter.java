/*
 * Lists verified addresses in a RecyclerView and reports taps by position. Each row is inflated
 * from the addresses item layout, and its text is produced by AccountUtils.formatProAddress. A
 * click on a row goes through handleClick to the listener, along with the holder's current adapter
 * position.
 */
package com.dortevik.hm.ui.promonitoring;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO;
import com.dortevik.hm.utils.AccountUtils;

import java.util.List;

public final class ProMonitoringAddressesAdapter extends RecyclerView.Adapter<ProMonitoringAddressesAdapter.AddressesHolder> {

    /**
     * The given list is kept as is, not copied; the item count reads its size each time, so
     * changes to it show only after the adapter is notified.
     */
    private final List<ProMonitoringAddressVO> addresses;
    private final OnAddressClickListener listener;

    public ProMonitoringAddressesAdapter(List<ProMonitoringAddressVO> addresses, OnAddressClickListener listener) {
        super();
        this.addresses = addresses;
        this.listener = listener;
    }

    public final OnAddressClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(AddressesHolder holder, int position) {
        holder.bindAddress(addresses.get(position));
    }

    @Override
    public ProMonitoringAddressesAdapter.AddressesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pro_monitoring_addresses_item, parent, false);
        return new ProMonitoringAddressesAdapter.AddressesHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    // Clicks on a holder without an adapter position (-1) are ignored
    private static final void handleClick(ProMonitoringAddressesAdapter.AddressesHolder holder, ProMonitoringAddressesAdapter adapter, View view) {
        if (holder.getAdapterPosition() != -1) {
            adapter.getListener().onAddressClick(holder.getAdapterPosition());
        }
    }


    /**
     * Inner rather than static, so its click lambda can pass the enclosing adapter to handleClick.
     */
    public final class AddressesHolder extends RecyclerView.ViewHolder {
        private final TextView addressView;

        public AddressesHolder(View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.verified_address);
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after items move.
                View.OnClickListener clickListener = view -> handleClick(this, ProMonitoringAddressesAdapter.this, view);
                itemView.setOnClickListener(clickListener);
        }

        public final void bindAddress(ProMonitoringAddressVO address) {
            String formattedAddress = AccountUtils.formatProAddress(address);
            addressView.setText(formattedAddress);
        }
    }


    public interface OnAddressClickListener {
        void onAddressClick(final int position);

    }
}
