/*
 * Declares the typed view fields of a data-binding layout with sixteen PreferenceItem entries and
 * a title TextView, built on ViewDataBinding. The class is abstract and declares no variables or
 * setters, so any concrete binding must be a subclass that supplies the views through the
 * protected constructor.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.common.PreferenceItem;

public abstract class FragmentMoreBinding extends ViewDataBinding {
  /**
   * Fields are declared in alphabetical order of their names, not numeric order, and the
   * constructor parameters follow the same order. A caller must pass the views in that sequence,
   * for example preferenceItemEight first and preferenceItemTwo last among the items.
   */
  @NonNull
  public final PreferenceItem preferenceItemEight;

  @NonNull
  public final PreferenceItem preferenceItemEleven;

  @NonNull
  public final PreferenceItem preferenceItemFifteen;

  @NonNull
  public final PreferenceItem preferenceItemFive;

  @NonNull
  public final PreferenceItem preferenceItemFour;

  @NonNull
  public final PreferenceItem preferenceItemFourteen;

  @NonNull
  public final PreferenceItem preferenceItemNine;

  @NonNull
  public final PreferenceItem preferenceItemOne;

  @NonNull
  public final PreferenceItem preferenceItemSeven;

  @NonNull
  public final PreferenceItem preferenceItemSix;

  @NonNull
  public final PreferenceItem preferenceItemSixteen;

  @NonNull
  public final PreferenceItem preferenceItemTen;

  @NonNull
  public final PreferenceItem preferenceItemThirteen;

  @NonNull
  public final PreferenceItem preferenceItemThree;

  @NonNull
  public final PreferenceItem preferenceItemTwelve;

  @NonNull
  public final PreferenceItem preferenceItemTwo;

  /**
   * The only view that is not a PreferenceItem; it is the last constructor parameter.
   */
  @NonNull
  public final TextView titleTextView;

  protected FragmentMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PreferenceItem preferenceItemEight, PreferenceItem preferenceItemEleven,
      PreferenceItem preferenceItemFifteen, PreferenceItem preferenceItemFive,
      PreferenceItem preferenceItemFour, PreferenceItem preferenceItemFourteen,
      PreferenceItem preferenceItemNine, PreferenceItem preferenceItemOne,
      PreferenceItem preferenceItemSeven, PreferenceItem preferenceItemSix,
      PreferenceItem preferenceItemSixteen, PreferenceItem preferenceItemTen,
      PreferenceItem preferenceItemThirteen, PreferenceItem preferenceItemThree,
      PreferenceItem preferenceItemTwelve, PreferenceItem preferenceItemTwo,
      TextView titleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.preferenceItemEight = preferenceItemEight;
    this.preferenceItemEleven = preferenceItemEleven;
    this.preferenceItemFifteen = preferenceItemFifteen;
    this.preferenceItemFive = preferenceItemFive;
    this.preferenceItemFour = preferenceItemFour;
    this.preferenceItemFourteen = preferenceItemFourteen;
    this.preferenceItemNine = preferenceItemNine;
    this.preferenceItemOne = preferenceItemOne;
    this.preferenceItemSeven = preferenceItemSeven;
    this.preferenceItemSix = preferenceItemSix;
    this.preferenceItemSixteen = preferenceItemSixteen;
    this.preferenceItemTen = preferenceItemTen;
    this.preferenceItemThirteen = preferenceItemThirteen;
    this.preferenceItemThree = preferenceItemThree;
    this.preferenceItemTwelve = preferenceItemTwelve;
    this.preferenceItemTwo = preferenceItemTwo;
    this.titleTextView = titleTextView;
  }
}
