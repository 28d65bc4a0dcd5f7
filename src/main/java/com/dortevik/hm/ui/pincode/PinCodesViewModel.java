/*
 * Exposes the pin-code list to the list screen by forwarding to PinCodeInteractor. Each
 * getPinCodes call starts a fresh request with its own LiveData, which begins in the Loading
 * state.
 */
package com.dortevik.hm.ui.pincode;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm2.core.entity.HSResponse;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PinCodesViewModel extends ViewModel {

    private final PinCodeInteractor interactor;

    public PinCodesViewModel(PinCodeInteractor interactor) {
        super();
        Intrinsics.checkNotNullParameter(interactor, "interactor");
        this.interactor = interactor;
    }

    public final LiveData<HSResponse<List<PinItem>>> getPinCodes() {
        return interactor.getPinCodes();
    }
}
