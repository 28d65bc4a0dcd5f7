package com.dortevik.hm.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by HMApplication when a logout completes while the app is in the background: launching
 * it into a cleared task drops every screen of the signed-out session, and it then finishes
 * itself, so the next launch starts from the launcher activity.
 */
public class ClearTaskActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ClearTaskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
