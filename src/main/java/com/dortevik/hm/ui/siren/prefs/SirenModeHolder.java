/*
 * Row holder for a siren mode that binds a SirenModeItemVO and a mode icon, and owns one
 * CheckListener attached to the row's switch.
 */
package com.dortevik.hm.ui.siren.prefs;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.databinding.LayoutSirenModeItemBinding;
import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModeItemVO;

public final class SirenModeHolder extends RecyclerView.ViewHolder {

	private final LayoutSirenModeItemBinding binding;
	private final CheckListener checkListener;

	public SirenModeHolder(LayoutSirenModeItemBinding binding, CheckListener checkListener) {
		super(binding.getRoot());
		this.binding = binding;
		this.checkListener = checkListener;
	}

	public void bind(SirenModeItemVO vo, Mode.Type type) {
		// The listener is detached first, and the binding is flushed with executePendingBindings
		// before the listener is reattached. This way switch changes made while rebinding never
		// reach checkListener, which may still hold the previous row's mode.
		binding.enabledSwitch.setOnCheckedChangeListener(null);
		binding.setVo(vo);
		ModeUtils.setModeIcon(type, binding.modeIcon);
		binding.executePendingBindings();

		binding.enabledSwitch.setOnCheckedChangeListener(checkListener);
	}

	public CheckListener getCheckListener() {
		return checkListener;
	}
}
