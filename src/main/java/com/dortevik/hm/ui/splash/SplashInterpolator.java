/*
 * Builds an animation curve from an exponentially decaying sine shifted up by 1. At v = 0 the sine
 * term is sin(-π/2) = -1, so the output starts at 0.
 */
package com.dortevik.hm.ui.splash;

import android.view.animation.Interpolator;

public class SplashInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float v) {
        // damped oscillation that settles at 1
        return (float) (Math.pow(1.99f,-10* v) * Math.sin((v - 0.0825f) * 2 * Math.PI/0.33f)) + 1;
    }
}
