/*
 * Abstract data-binding base for the playback screen. It holds the player view, progress bar,
 * thumbnail image and status text, plus the PlaybackLogViewModel that the concrete binding uses;
 * subclasses must implement setViewModel.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dortevik.hm.ui.butterfleye.playback.PlaybackLogViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public abstract class FragmentButterfleyePlaybackBinding extends ViewDataBinding {
  
  public final PlayerView playerView;
  
  public final MaterialProgressBar progressBar;
  
  public final ImageView thumbnailImage;
  
  public final TextView statusText;
  
  protected PlaybackLogViewModel mViewModel;
  
  /**
   * Stores the four views passed in by the concrete binding; the super call takes the binding
   * component, the root view and the count of observed local fields.
   */
  protected FragmentButterfleyePlaybackBinding(Object _bindingComponent, View _root,
      int _localFieldCount, PlayerView playerView, MaterialProgressBar progressBar,
      ImageView thumbnailImage, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.playerView = playerView;
    this.progressBar = progressBar;
    this.thumbnailImage = thumbnailImage;
    this.statusText = statusText;
  }
  
  public abstract void setViewModel(PlaybackLogViewModel viewModel);
}
