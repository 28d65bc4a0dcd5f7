/*
 * Shows siren modes as rows with a switch. It keeps two parallel lists that updateItems fills
 * together: view objects holding the name and exit-delay state, and the Mode objects at the same
 * indices. Each holder gets its own CheckListener, which is repointed to the row's Mode on every
 * bind, and all of them share the one OnChangedModeState callback.
 */
package com.dortevik.hm.ui.siren.prefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.databinding.LayoutSirenModeItemBinding;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter shows Siren modes with Switch
 */
public final class SirenModesAdapter extends RecyclerView.Adapter<SirenModeHolder> {

	private final Context context;
	private final OnChangedModeState onChangedModeState;
	private final ArrayList<SirenModeItemVO> items;
	private final ArrayList<Mode> modes;

	public SirenModesAdapter(Context ctx, OnChangedModeState onChangedListener) {
		this.context = ctx;
		this.onChangedModeState = onChangedListener;
		items = new ArrayList<>();
		modes = new ArrayList<>();
	}

	@Override
	public SirenModeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutSirenModeItemBinding binding = DataBindingUtil.inflate(
				LayoutInflater.from(parent.getContext()),
				R.layout.layout_siren_mode_item,
				parent,
				false
		);
		return new SirenModeHolder(binding, new CheckListener(onChangedModeState));
	}

	@Override
	public void onBindViewHolder(SirenModeHolder holder, int position) {
		SirenModeItemVO vo = items.get(position);
		Mode mode = modes.get(position);
		// The icon type is derived from the mode's name using the context, not from a stored type.
		Mode.Type modeType = ModeUtils.getModeType(context, mode.getName());
		holder.bind(vo, modeType);
		// Pointing the holder's listener at this row's Mode makes a later toggle update the right
		// mode after the holder is recycled.
		holder.getCheckListener().setMode(mode);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Replaces both lists in step. It does not notify the RecyclerView, so rows refresh only after
	 * the caller notifies the adapter.
	 */
	public void updateItems(List<? extends Mode> data) {
		items.clear();
		modes.clear();
		modes.addAll(data);
		for (Mode mode : data) {
			SirenModeItemVO vo = new SirenModeItemVO();
			vo.setChecked(mode.isExitDelayEnabled());
			vo.setName(mode.getName());

			items.add(vo);
		}
	}
}
