/*
 * Abstract data-binding base for the login screen. It holds typed references to the title, email,
 * password, login button, logo and root layout views, plus the LoginViewModel that the concrete
 * binding wires them to.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.butterfleye.login.LoginViewModel;
import com.dortevik.hm.ui.common.KeyboardStateLayout;

public abstract class ActivityButterfleyeLoginBinding extends ViewDataBinding {
  
  public final TextView titleText;
  
  public final AutoCompleteTextView emailField;
  
  public final Button loginButton;
  
  public final ImageView logoImage;
  
  public final KeyboardStateLayout rootLayout;
  
  public final EditText passwordField;
  
  protected LoginViewModel mViewModel;
  
  /**
   * The linear layout, scroll view and toolbar arguments are accepted but not stored in any field.
   */
  protected ActivityButterfleyeLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
  TextView titleText, AutoCompleteTextView emailField, Button loginButton, LinearLayout llParent,
  ImageView logoImage, KeyboardStateLayout rootLayout, EditText passwordField, ScrollView scrollView,
  Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.emailField = emailField;
    this.loginButton = loginButton;
    this.logoImage = logoImage;
    this.rootLayout = rootLayout;
    this.passwordField = passwordField;
  }
  
  /**
   * Implemented by the binding subclass, which stores the model in mViewModel and schedules a
   * rebind.
   */
  public abstract void setViewModel(LoginViewModel viewModel);
  
  public LoginViewModel getViewModel() {
    return mViewModel;
  }
}
