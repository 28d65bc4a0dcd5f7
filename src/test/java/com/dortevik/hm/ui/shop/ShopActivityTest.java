/*
 * Checks that the shop button on the login screen leads to a shop screen whose web view loads the
 * login shop URL from the string resources.
 */
package com.dortevik.hm.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @Test
    public void loginShopButtonOpensTheLoginShopPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.shop_button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The shop activity is built from the intent the login screen started, so any extras that
        // select the page are carried over.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        WebView web = shop.findViewById(R.id.web_view);
        assertEquals(shop.getString(R.string.shop_product_url_login), shadowOf(web).getLastLoadedUrl());
    }
}
