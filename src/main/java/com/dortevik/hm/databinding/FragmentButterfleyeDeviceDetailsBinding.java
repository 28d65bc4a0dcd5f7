/*
 * Abstract data-binding base for the device details screen. It holds the four preference rows, the
 * player view, the loading bar and the preview image, plus the DetailsViewModel that the concrete
 * binding wires them to. The view fields are fixed at construction; only the view model is set
 * later, through setViewModel.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dortevik.hm.ui.butterfleye.details.DetailsViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.PreferenceItem;

public abstract class FragmentButterfleyeDeviceDetailsBinding extends ViewDataBinding {
  
  public final PreferenceItem cameraSettingsItem;
  
  public final PreferenceItem notificationsItem;
  
  public final PreferenceItem locationItem;
  
  public final PreferenceItem alertsItem;
  
  public final PlayerView playerView;
  
  public final MaterialProgressBar loadingBar;
  
  public final ImageView previewImage;
  
  protected DetailsViewModel mViewModel;
  
  protected FragmentButterfleyeDeviceDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, PreferenceItem cameraSettingsItem, PreferenceItem notificationsItem,
      PreferenceItem locationItem, PreferenceItem alertsItem, PlayerView playerView,
      MaterialProgressBar loadingBar, ImageView previewImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraSettingsItem = cameraSettingsItem;
    this.notificationsItem = notificationsItem;
    this.locationItem = locationItem;
    this.alertsItem = alertsItem;
    this.playerView = playerView;
    this.loadingBar = loadingBar;
    this.previewImage = previewImage;
  }
  
  /**
   * Implemented by the binding subclass, which stores the model and schedules a rebind that
   * rereads its loading and playing states.
   */
  public abstract void setViewModel(DetailsViewModel viewModel);
}
