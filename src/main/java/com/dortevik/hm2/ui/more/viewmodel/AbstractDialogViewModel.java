/*
 * Declares the one dialog hook, showDialog, that subclasses must implement.
 */
package com.dortevik.hm2.ui.more.viewmodel;

import androidx.lifecycle.ViewModel;

public abstract class AbstractDialogViewModel extends ViewModel {
    public abstract void showDialog(String title, String message);
}
