/*
 * Checks the debug menu reached from the login screen. An all-zero phone plus a long press on the
 * logo starts DebugMenuActivity, whose "server_key" preference changes the configured server.
 * Picking a listed node stores it at once as the default configuration's key. Picking the empty
 * value opens a dialog for a custom URL, and confirming the stub server's URL there makes it the
 * key. A sign-in must then succeed against it. serverKey reads the key back after each step.
 */
package com.dortevik.hm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.managers.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuActivityTest {

    /**
     * Reads the default configuration's key, where each preference change is expected to land.
     */
    private static String serverKey() {
        return ((IConfigurationManager) ServiceManager.getInstance().getManager("config")).getDefaultConfiguration().getKey();
    }

    @Test
    public void zeroPhoneLogoLongPressOpensTheMenuWhichSwitchesTheNodeAndTakesACustomUrl() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            LoginActivity login = LoginActivityTest.showForm(null);
            ((EditText) login.findViewById(R.id.number)).setText("0000000000");
            login.findViewById(R.id.login_logo).performLongClick();
            // If the long press started nothing, this is null and the next line throws.
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(DebugMenuActivity.class.getName(), intent.getComponent().getClassName());
            DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class, intent).setup().get();
            // The preference screen is the fragment placed in the activity's content view.
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) menu.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            Preference nodes = fragment.findPreference("server_key");

            String node = menu.getResources().getStringArray(R.array.list_node_api_urls)[0];
            // Runs the preference's change listener directly, without going through its list UI.
            nodes.callChangeListener(node);
            // A listed node is applied straight away, with no dialog.
            assertEquals(node, serverKey());

            // The empty value makes the listener open the custom URL dialog instead of applying a
            // key.
            nodes.callChangeListener("");
            // Idling commits the dialog fragment, so it is in the fragment list below.
            shadowOf(Looper.getMainLooper()).idle();
            List<Fragment> shown = menu.getSupportFragmentManager().getFragments();
            // The newest fragment is taken to be the URL dialog; the cast fails if it is anything
            // else.
            AlertDialog dialog = (AlertDialog) ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
            ((EditText) dialog.findViewById(R.id.url_edit_text)).setText(server.baseUrl());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the confirm click's handling run before the key is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(server.baseUrl(), serverKey());
            // Signing in shows that the custom URL is actually the one in use.
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
        } finally {
            server.stop();
        }
    }
}
