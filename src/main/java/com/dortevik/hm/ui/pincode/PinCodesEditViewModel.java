/*
 * Gives the pin-code edit screen add, delete and update calls by passing them straight to
 * PinCodeInteractor. As a ViewModel, it keeps the interactor across configuration changes.
 */
package com.dortevik.hm.ui.pincode;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.core.models.PinNew;
import com.dortevik.hm2.core.entity.HSResponse;

import kotlin.jvm.internal.Intrinsics;

public final class PinCodesEditViewModel extends ViewModel {

    private final PinCodeInteractor interactor;

    public PinCodesEditViewModel(PinCodeInteractor interactor) {
        super();
        Intrinsics.checkNotNullParameter(interactor, "interactor");
        this.interactor = interactor;
    }

    /**
     * Each call starts a new request and returns a new LiveData, so observers must attach to the
     * returned object rather than expect a shared stream.
     */
    public final LiveData<HSResponse<PinItem>> addPinCode(PinNew pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        return interactor.addPinCode(pin);
    }

    public final LiveData<HSResponse<Object>> deletePinCode(int id) {
        return interactor.deletePinCode(id);
    }

    public final LiveData<HSResponse<PinItem>> updatePinCode(int id, PinNew pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        return interactor.updatePinCode(id, pin);
    }
}
