/*
 * Wraps the callback-based pin-code manager calls in LiveData streams of HSResponse for the view
 * models. Each method creates a fresh MutableLiveData, gives the manager a listener, and returns
 * at once; the listener later posts Success or Failure to that same object. An event whose message
 * is null or empty counts as success. Any other message becomes a Failure with ErrorCode.UNKNOWN
 * that carries that text.
 */
package com.dortevik.hm.ui.pincode;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dortevik.hm.core.events.PinCodeAddEvent;
import com.dortevik.hm.core.events.PinCodeDeleteEvent;
import com.dortevik.hm.core.events.PinCodeUpdateEvent;
import com.dortevik.hm.core.events.PinCodesListGetEvent;
import com.dortevik.hm.core.interfaces.IPinCodeManager;
import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.core.models.PinNew;
import com.dortevik.hm.utils.HMEventListener;
import com.dortevik.hm2.core.entity.HSResponse;
import com.dortevik.hm2.core.net.error.ErrorCode;
import com.dortevik.hm2.core.net.error.HSError;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PinCodeInteractor {

    /**
     * Takes every request; results come back only through the listeners passed to it.
     */
    private final IPinCodeManager manager;

    public PinCodeInteractor(IPinCodeManager manager) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        this.manager = manager;
    }

    public final LiveData<HSResponse<PinItem>> addPinCode(PinNew pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        final MutableLiveData liveData = new MutableLiveData();
        // setValue publishes the Loading state synchronously, so observers see it before any
        // result. LiveData allows setValue only on the main thread, so this method must be called
        // there. The empty PinItem is only a placeholder payload.
        liveData.setValue(new HSResponse.Loading(new PinItem()));
        manager.addPinCode(pin, new HMEventListener<PinCodeAddEvent>() {
            @Override
            public void onEvent(PinCodeAddEvent event) {
                Intrinsics.checkNotNullParameter(event, "event");
                // A message of "" takes the success branch just as null does, so only non-empty
                // text marks an error.
                if (event.getMessage() == null || event.getMessage().length() == 0) {
                    MutableLiveData livedata = liveData;
                    PinItem pinCode = event.getPinItem();
                    Intrinsics.checkNotNullExpressionValue(pinCode, "getPinCode(...)");
                    // postValue is used because LiveData accepts it from any thread, so it does
                    // not matter which thread delivers the callback.
                    livedata.postValue(new HSResponse.Success(pinCode));
                } else {
                    MutableLiveData livedata = liveData;
                    String errorMessage = event.getMessage();
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getErrorMessage(...)");
                    // Every failure is reported as ErrorCode.UNKNOWN, and the manager's message
                    // text is the only detail kept.
                    livedata.postValue(new HSResponse.Failure(new HSError(ErrorCode.UNKNOWN, errorMessage)));
                }
            }
        });
        return liveData;
    }

    public final LiveData<HSResponse<Object>> deletePinCode(int id) {
        // Unlike the other methods, this sets no Loading value, so an observer receives nothing
        // until the manager answers. On success, a plain Object stands as a marker with no data.
        final MutableLiveData liveData = new MutableLiveData();
        manager.deletePinCode(id, new HMEventListener<PinCodeDeleteEvent>() {
            @Override
            public void onEvent(PinCodeDeleteEvent event) {
                Intrinsics.checkNotNullParameter(event, "event");
                if (event.getMessage() == null || event.getMessage().length() == 0) {
                    MutableLiveData livedata = liveData;
                    Object object = new Object();
                    livedata.postValue(new HSResponse.Success(object));
                } else {
                    MutableLiveData livedata = liveData;
                    String errorMessage = event.getMessage();
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getErrorMessage(...)");
                    livedata.postValue(new HSResponse.Failure(new HSError(ErrorCode.UNKNOWN, errorMessage)));
                }
            }
        });
        return liveData;
    }

    public final LiveData<HSResponse<List<PinItem>>> getPinCodes() {
        MutableLiveData liveData = new MutableLiveData();
        // The Loading state carries an empty list, so observers can render a list before the
        // request completes.
        liveData.setValue(new HSResponse.Loading(kotlin.collections.CollectionsKt.emptyList()));
        manager.listPinCodes(new HMEventListener<PinCodesListGetEvent>() {
            @Override
            public void onEvent(PinCodesListGetEvent event) {
                Intrinsics.checkNotNullParameter(event, "event");
                if (event.getMessage() == null || event.getMessage().length() == 0) {
                    MutableLiveData livedata = liveData;
                    // The list from the event is passed on as it is, without copying.
                    List pinCodes = event.getPinItems();
                    Intrinsics.checkNotNullExpressionValue(pinCodes, "getPinCodes(...)");
                    livedata.postValue(new HSResponse.Success(pinCodes));
                } else {
                    MutableLiveData livedata = liveData;
                    String errorMessage = event.getMessage();
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getErrorMessage(...)");
                    livedata.postValue(new HSResponse.Failure(new HSError(ErrorCode.UNKNOWN, errorMessage)));
                }
            }
        });
        return liveData;
    }

    public final LiveData<HSResponse<PinItem>> updatePinCode(int id, PinNew pin) {
        Intrinsics.checkNotNullParameter(pin, "pin");
        final MutableLiveData liveData = new MutableLiveData();
        // Same flow as addPinCode, except the manager is told which existing id to replace; the id
        // is not checked here.
        liveData.setValue(new HSResponse.Loading(new PinItem()));
        manager.updatePinCode(id, pin, new HMEventListener<PinCodeUpdateEvent>() {
            @Override
            public void onEvent(PinCodeUpdateEvent event) {
                Intrinsics.checkNotNullParameter(event, "event");
                if (event.getMessage() == null || event.getMessage().length() == 0) {
                    MutableLiveData livedata = liveData;
                    PinItem pinCode = event.getPinItem();
                    Intrinsics.checkNotNullExpressionValue(pinCode, "getPinCode(...)");
                    livedata.postValue(new HSResponse.Success(pinCode));
                } else {
                    MutableLiveData livedata = liveData;
                    String errorMessage = event.getMessage();
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getErrorMessage(...)");
                    livedata.postValue(new HSResponse.Failure(new HSError(ErrorCode.UNKNOWN, errorMessage)));
                }
            }
        });
        return liveData;
    }
}
