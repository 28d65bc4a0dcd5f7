/*
 * Empty abstract layer over the AndroidX ViewModel, adding no members.
 */
package com.dortevik.hm2.ui.common;

import androidx.lifecycle.ViewModel;

public abstract class SimpleViewModel extends ViewModel {
}
