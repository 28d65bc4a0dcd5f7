/*
 * Shows Agency items as PreferenceItem rows, each titled with a localized label for its type. Rows
 * where isPermitRequiredWithoutPermits is true get an exclamation icon. A tap passes the agency
 * and its label to an optional listener. The context used for labels is captured in
 * onCreateViewHolder, so getAgencyLabel relies on at least one holder having been created first.
 * setAgencies calls no notify method, so the caller must refresh the RecyclerView itself.
 */
package com.dortevik.hm.ui.promonitoring.permit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.promonitoring.models.Agency;
import com.dortevik.hm.ui.common.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

public final class AgenciesAdapter extends RecyclerView.Adapter<AgenciesAdapter.AgencyHolder> {

    /**
     * setAgencies copies element references into this list. Later changes to the caller's list
     * object are not seen here.
     */
    private ArrayList<Agency> agencies = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {

        void onAgencySelected(Agency agency, String agencyName);
    }

    /**
     * POLICE, FIRE and MEDICAL each map to their own string resource. Every other type gets the
     * unknown label.
     */
    public final String getAgencyLabel(Agency.Type type) {
        Context context;
        Context context2;
        Context context3;
        switch (type) {
            case POLICE:
                context = this.context;
                String string = context.getString(R.string.pro_monitor_permit_agency_police);
                return string;
            case FIRE:
                context2 = this.context;
                String string2 = context2.getString(R.string.pro_monitor_permit_agency_fire);
                return string2;
            case MEDICAL:
                context3 = this.context;
                String string3 = context3.getString(R.string.pro_monitor_permit_agency_medical);
                return string3;
            default:
                Context context4 = this.context;
                String string4 = context4.getString(R.string.pro_monitor_permit_agency_unknown);
                return string4;
        }
    }

    public static final class AgencyHolder extends RecyclerView.ViewHolder {

        private final PreferenceItem preferenceItem;

        public AgencyHolder(PreferenceItem view) {
            super(view);
            this.preferenceItem = view;
        }

        public final PreferenceItem getPreferenceItem() {
            return this.preferenceItem;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.agencies.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(AgencyHolder holder, int position) {
        final Agency agency = this.agencies.get(position);
        holder.getPreferenceItem().setTitle(getAgencyLabel(agency.getType()));
        // Holders are recycled, so the else branch has to clear the icon. Otherwise a reused row
        // would keep the exclamation mark of an agency it showed earlier.
        if (agency.isPermitRequiredWithoutPermits()) {
            Drawable drawable = holder.getPreferenceItem().getContext().getResources().getDrawable(R.drawable.ic_exclamation);
            holder.getPreferenceItem().setIconEventDrawable(drawable);
        } else {
            holder.getPreferenceItem().setIconEventDrawable(null);
        }
        // Each bind installs a new listener that captures this position's agency. A click
        // therefore reports the agency currently bound, not one from an earlier use of the holder.
        holder.itemView.setOnClickListener(view -> handleItemClick(this, agency, view));
    }

    /**
     * The label is computed again at click time. If no listener has been set, the tap does
     * nothing.
     */
    private static final void handleItemClick(AgenciesAdapter agenciesAdapter, Agency agency, View view) {
        ItemClickListener itemClickListener = agenciesAdapter.itemClickListener;
        if (itemClickListener != null) {
            itemClickListener.onAgencySelected(agency, agenciesAdapter.getAgencyLabel(agency.getType()));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public AgencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PreferenceItem preferenceItem = new PreferenceItem(parent.getContext());
        preferenceItem.setDividersVisibility(false);
        // This is overwritten for each new holder. Every holder is created from the same parent,
        // so the value stays consistent.
        this.context = preferenceItem.getContext();
        return new AgencyHolder(preferenceItem);
    }

    public final void setAgencies(List<Agency> items) {
        this.agencies.clear();
        this.agencies.addAll(items);
    }

    public final void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
