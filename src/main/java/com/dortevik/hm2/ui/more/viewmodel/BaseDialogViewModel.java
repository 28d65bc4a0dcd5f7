/*
 * Implements showDialog by passing the title and message to the injected logger, without
 * displaying anything.
 */
package com.dortevik.hm2.ui.more.viewmodel;

import com.dortevik.hm.core.interfaces.ILoggerManager;

import kotlin.text.StringsKt;

public class BaseDialogViewModel extends AbstractDialogViewModel {
    private final ILoggerManager loggerManager;

    public BaseDialogViewModel(ILoggerManager loggerManager) {
        this.loggerManager = loggerManager;
    }

    @Override
    public void showDialog(String title, String message) {
        // Logs unless both values are blank, so a title and message that are both whitespace-only
        // are skipped.
        if(!StringsKt.isBlank(title) || !StringsKt.isBlank(message))
            loggerManager.logPair(title, message);
    }

}
