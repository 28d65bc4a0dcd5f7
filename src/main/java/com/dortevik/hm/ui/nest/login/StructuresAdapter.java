/*
 * Shows NestStructureVO items as rows, each with a name and a radio button, with one selection at
 * a time. setStructures swaps in a list and redraws every row. A row click rewrites the selected
 * flag of every item in the current list so that only the clicked one is set, then redraws so that
 * bind re-reads the flags. The adapter keeps the caller's list by reference, so whoever supplied
 * the list sees those flag changes.
 */
package com.dortevik.hm.ui.nest.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StructuresAdapter extends RecyclerView.Adapter<StructuresAdapter.StructureHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before the first setStructures call.
     */
    private List<NestStructureVO> structures = new ArrayList();

    public final List<NestStructureVO> getStructures() {
        return this.structures;
    }

    public final void setStructures(List<NestStructureVO> structures) {
        Intrinsics.checkNotNullParameter(structures, "structures");
        this.structures = structures;
        // Redraws every row, because the whole list reference may have changed.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.structures.size();
    }


    @Override
    public StructureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(com.dortevik.hm.R.layout.layout_nest_structures_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new StructureHolder(inflate);
    }


    @Override
    public void onBindViewHolder(StructureHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.structures.get(position));
    }

    public final class StructureHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final RadioButton radioButton;

        public StructureHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.radioButton = itemView.findViewById(com.dortevik.hm.R.id.structure_button);
            this.nameView = itemView.findViewById(com.dortevik.hm.R.id.structure_name);
            itemView.setOnClickListener(view -> onItemClick(this, StructuresAdapter.this, view));
        }

        // Marks the clicked structure as the only selected one.
        private static final void onItemClick(StructureHolder holder, StructuresAdapter adapter, View view) {
            // getAdapterPosition returns -1 when the holder has no current position, for example
            // while a layout is pending; a click in that state changes nothing.
            int position = holder.getAdapterPosition();
            if (position != -1) {
                int i = 0;
                for (NestStructureVO nestStructureVO : adapter.structures) {
                    int i2 = i + 1;
                    // The counter only goes negative after wrapping past Integer.MAX_VALUE; in
                    // that case it throws instead of comparing against a negative index.
                    if (i < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                    }
                    // Example: clicking position 1 in a three-item list leaves the flags as false,
                    // true, false.
                    nestStructureVO.setSelected(holder.getAdapterPosition() == i);
                    i = i2;
                }
                adapter.notifyDataSetChanged();
            }
        }

        public final void bind(NestStructureVO structure) {
            Intrinsics.checkNotNullParameter(structure, "structure");
            // The checked state comes only from the model, so a recycled holder never shows the
            // selection of the row it held before.
            this.radioButton.setChecked(structure.isSelected());
            this.nameView.setText(structure.getName());
        }
    }
}
