/*
 * Backs a support-number picker by publishing three things through single-use live events: the
 * number list, the chosen entry's display name and a visibility flag. loadNumbers and selectNumber
 * each read the same string-array resource. The first publishes the array whole, and the second
 * publishes one cleaned entry. The events are built lazily on first access, and the public getters
 * return those same instances, so values set here reach whatever observes them.
 */
package com.dortevik.hm2.ui.more.viewmodel;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.utils.SingleLiveEvent;
import com.dortevik.hm.utils.system.ResourceProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Regex;

public final class PickSupportPhoneNumberViewModel extends BaseDialogViewModel {
    private final ResourceProvider resourceProvider;

    /**
     * These Lazy holders are raw types, so each private getter below casts getValue to the
     * concrete event type. The first getValue creates the event, and later calls reuse that
     * instance.
     */
    private final Lazy numbersEvent = LazyKt.lazy(() -> createNumbersEvent());

    private static final SingleLiveEvent createNumbersEvent() {
        return new SingleLiveEvent<String[]>();
    }

    private final Lazy nameEvent = LazyKt.lazy(() -> createNameEvent());

    private static final SingleLiveEvent createNameEvent() {
        return new SingleLiveEvent<String>();
    }

    private final Lazy visibilityEvent = LazyKt.lazy(() -> createVisibilityEvent());

    private static final SingleLiveEvent createVisibilityEvent() {
        return new SingleLiveEvent<Boolean>();
    }

    private final SingleLiveEvent<Boolean> getVisibilityEvent() {
        return (SingleLiveEvent<Boolean>)this.visibilityEvent.getValue();
    }

    private final SingleLiveEvent<String> getNameEvent() {
        return (SingleLiveEvent<String>)this.nameEvent.getValue();
    }

    private final SingleLiveEvent<String[]> getNumbersEvent() {
        return (SingleLiveEvent<String[]>)this.numbersEvent.getValue();
    }

    public final void showPhoneNumberPicker() {
        this.getVisibilityEvent().setValue(true);
    }

    public final String getCancelText() {
        return resourceProvider.getString(R.string.cancel);
    }

    public final SingleLiveEvent<Boolean> getDialogVisible() {
        return this.getVisibilityEvent();
    }

    /**
     * index must fall inside the resource array, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void selectNumber(int index) {
        String[] numbers = resourceProvider.getStringArray(R.array.support_numbers_entries);
        // Strip the trailing region tag, e.g. " (US)", from the entry
        String name = (new Regex("\\s\\([a-zA-Z]{2,}\\)")).replace(numbers[index], "");
        // The pattern needs whitespace followed by two or more letters in parentheses, and every
        // match is removed, so an entry ending in "(1)" keeps that suffix.
        this.getNameEvent().setValue(name);
        this.getVisibilityEvent().setValue(true);
    }

    public final SingleLiveEvent<String> getSelectedName() {
        return this.getNameEvent();
    }

    public final SingleLiveEvent<String[]> getNumbers() {
        return this.getNumbersEvent();
    }

    public final void loadNumbers() {
        String[] numbers = resourceProvider.getStringArray(R.array.support_numbers_entries);
        this.getNumbersEvent().setValue(numbers);
    }

    public PickSupportPhoneNumberViewModel(ResourceProvider resourceProvider, ILoggerManager loggerManager) {
        super(loggerManager);
        this.resourceProvider = resourceProvider;
    }
}
