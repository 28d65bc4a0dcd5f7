/*
 * Declares the binding type for the siren modes delay screen. It holds the RecyclerView that lists
 * the modes and the SirenModesVO stored by setVo.
 */
package com.dortevik.hm.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.ui.siren.prefs.entity.vo.SirenModesVO;

public abstract class FragmentSirenModesDelayBinding extends ViewDataBinding {
    public final RecyclerView sirenModesList;
    protected SirenModesVO vo;

    protected FragmentSirenModesDelayBinding(Object bindingComponent, View root, int localFieldCount
        , RecyclerView sirenModesList
        ) {
        super(bindingComponent, root, localFieldCount);
        this.sirenModesList = sirenModesList;
    }
    /**
     * Implementations observe the vo and request a rebind; getVo just returns the stored
     * reference.
     */
    public abstract void setVo(SirenModesVO vo);
    public SirenModesVO getVo() {
        return vo;
    }
}
