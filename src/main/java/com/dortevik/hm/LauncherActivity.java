package com.dortevik.hm;

import android.app.Activity;
import android.os.Bundle;

import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.introduction.IntroductionActivity;
import com.dortevik.hm.ui.login.LoginActivity;

/**
 * The launcher: the introduction on first run (until IntroductionActivity stores its shown flag),
 * the login after it. It shows nothing itself.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        if (storageManager.getPreferenceHelper().getBoolean("is_introduction_screen_shown", false)) {
            LoginActivity.launch(this);
        } else {
            IntroductionActivity.start(this);
        }
        finish();
    }
}
