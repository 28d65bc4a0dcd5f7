/*
 * Adds icons to each mode row for the device types whose siren triggers are switched on in that
 * mode. setData supplies the modes and the per-mode trigger lists together and rebinds. setModes
 * replaces only the modes and keeps any trigger lists set before. Binding runs the base binding,
 * finds the trigger list whose mode id matches the row's mode, then walks the device types in enum
 * order to toggle one icon per type and a "more" icon. The trigger icon layout is inflated into
 * every row when the row view is created, so the view holder can look its icons up by id.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.ModeSirenTriggers;
import com.dortevik.hm.core.models.SirenTrigger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class TriggersModesAdapter extends AbsModesAdapter {

	/**
	 * Trigger lists per mode, matched to modes by id. They stay null until setData runs, and while
	 * null or empty every row hides its icon row.
	 */
	private List<ModeSirenTriggers> mSirenTriggers;

	TriggersModesAdapter(Context context, List<Mode> modes,
						 OnModeClickListener listener) {
		super(context, modes, listener);
	}

	@Override
	public void setModes(List<Mode> modes) {
		this.modes = modes;

		// Rebinds whenever the modes change, whether or not trigger data exists yet.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		super.onBindViewHolder(viewHolder, position);

		ViewHolder holder = (ViewHolder) viewHolder;
		Mode mode = modes.get(position);

		if (mSirenTriggers == null || mSirenTriggers.isEmpty()) {
			holder.triggerIconsLayout.setVisibility(View.GONE);
			return;
		}
		holder.triggerIconsLayout.setVisibility(View.VISIBLE);

		List<SirenTrigger> sirenTriggers = null;
		// Linear search where the first entry with a matching mode id wins. Later entries for the
		// same mode are ignored, and a mode with no entry leaves the list null.
		for (ModeSirenTriggers modeTrigger : mSirenTriggers) {
			if (modeTrigger.getModeId() == mode.getId()) {
				sirenTriggers = modeTrigger.getTriggers();
				break;
			}
		}

		// A mode with no triggers hides the icon row and returns early.
		if (sirenTriggers == null || sirenTriggers.isEmpty()) {
			holder.triggerIconsLayout.setVisibility(View.GONE);
			return;
		}

		// At most four trigger icons are shown; further enabled triggers show the "more" icon
		Set<Device.Type> typesToShow = new HashSet<>();
		int enabledTriggers = 0;
		// Types are visited in declaration order, so the earliest types with ON triggers take the
		// four slots; adding a type that is already in the set does not use a slot. Example: ON
		// triggers for five different types show the first four in enum order, hide the fifth, and
		// leave enabledTriggers at 5.
		for (Device.Type type : Device.Type.values()) {
			for (SirenTrigger trigger : sirenTriggers) {
				if (type == trigger.getDeviceType() && trigger.getState() == SirenTrigger.State.ON) {
					enabledTriggers++;

					if (typesToShow.size() < 4) {
						typesToShow.add(type);
					}
				}
			}
			// This runs on every pass of the outer loop, so the final visibility follows the count
			// after the last type. The count is of ON triggers, not of distinct types, so two ON
			// triggers of one type add two.
			holder.moreIcon.setVisibility(enabledTriggers > 4 ? View.VISIBLE : View.GONE);

			// Called for every type, including hidden ones, so icons left visible by a recycled
			// row are reset.
			updateTriggerIcon(holder, type, typesToShow.contains(type));
		}
	}

	public void setData(List<Mode> modes, List<ModeSirenTriggers> sirenTriggers) {
		this.modes = modes;
		this.mSirenTriggers = sirenTriggers;
		notifyDataSetChanged();
	}

	@Override
	protected View inflateItemView(ViewGroup parent) {
		// The base row is inflated first. attachToRoot true then adds the trigger layout inside
		// its icons_container, and the base row view is what gets returned.
		View view = super.inflateItemView(parent);
		LayoutInflater.from(this.context)
				.inflate(R.layout.layout_trigger_icons,
						(ViewGroup) view.findViewById(R.id.icons_container),
						true);
		return view;
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	/**
	 * Types without a case here fall to default and change no icon.
	 */
	private void updateTriggerIcon(ViewHolder holder, Device.Type type, boolean enabled) {
		switch (type) {
			case DOOR_SENSOR:
				holder.doorIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case WINDOW_SENSOR:
				holder.windowIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case WATER_LEAKAGE:
				holder.waterIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case GARAGE_DOOR:
				holder.garageIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case MOTION_DETECTOR:
				holder.motionIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case SMOKE_DETECTOR:
				holder.smokeIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			case NEST_SMOKE:
				holder.nestSmokeIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Finds the icon views once per row view so binding does not repeat the id lookups.
	 */
	private class ViewHolder extends AbsModesAdapter.ViewHolder {

		private LinearLayout triggerIconsLayout;

		private ImageView doorIcon;
		private ImageView windowIcon;
		private ImageView waterIcon;
		private ImageView garageIcon;
		private ImageView cameraIcon;
		private ImageView motionIcon;
		private ImageView smokeIcon;
		private ImageView nestSmokeIcon;
		private ImageView moreIcon;

		ViewHolder(View itemView) {
			super(itemView);

			this.triggerIconsLayout = itemView.findViewById(R.id.layout_trigger_icons);

			this.doorIcon = itemView.findViewById(R.id.device_trigger_door);
			this.windowIcon = itemView.findViewById(R.id.device_trigger_window);
			this.waterIcon = itemView.findViewById(R.id.device_trigger_water);
			this.garageIcon = itemView.findViewById(R.id.device_trigger_garage);
			this.cameraIcon = itemView.findViewById(R.id.device_trigger_camera);
			this.motionIcon = itemView.findViewById(R.id.device_trigger_motion);
			this.smokeIcon = itemView.findViewById(R.id.device_trigger_smoke);
			this.nestSmokeIcon = itemView.findViewById(R.id.device_trigger_nest);
			this.moreIcon = itemView.findViewById(R.id.device_trigger_more);

		}
	}
}
