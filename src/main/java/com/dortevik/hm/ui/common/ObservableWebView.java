/*
 * WebView subclass that adds only the (Context, AttributeSet) constructor that XML inflation uses,
 * and no behaviour.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the EULA screen (activity_eula).
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
