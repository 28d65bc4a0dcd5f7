/*
 * Follows a new phone's activation from the login screen back into it. The activate button starts
 * ActivationActivity for a result, and its WebView must load the activation URL listed for the
 * first node. The test then posts the activation form to the stub server and feeds the returned
 * link to the WebView client, which finishes the activity with RESULT_OK. That result is handed
 * back to the login screen, which must prefill the new number. Finally point switches the app to
 * the stub server, where signing in with the new credentials has to succeed.
 */
package com.dortevik.hm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.internal.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    /**
     * Applies a fresh Configuration with only its key set to the given URL, which selects the
     * server the app talks to.
     */
    private static void point(String url) {
        Configuration configuration = new Configuration();
        configuration.setKey(url);
        ((IConfigurationManager) ServiceManager.getInstance().getManager("config")).applyConfiguration(configuration);
    }

    @Test
    public void activationPageReturnsTheNewPhoneIntoTheLoginForm() throws Exception {
        // Stopped in finally, so a failed assert does not leave the server running for later
        // tests.
        HmServer server = TestApp.startServer();
        try {
            LoginActivity login = LoginActivityTest.showForm(null);
            // the node of the list, as the debug menu selects it: its activation page is the one shown
            point(login.getResources().getStringArray(R.array.list_node_api_urls)[0]);
            login.findViewById(R.id.activate_button).performClick();
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            // The result is later replayed to the login screen with this same started intent.
            assertEquals(2, started.requestCode);
            ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, started.intent).setup().get();
            WebView web = activation.findViewById(R.id.web_view);
            // Reads the URL the activity told the WebView to load; no page is fetched.
            String pageUrl = shadowOf(web).getLastLoadedUrl();
            assertEquals(login.getResources().getStringArray(R.array.list_node_activation_urls)[0], pageUrl);

            // the user fills the page's form (served here by the test's server instance) and follows its link
            HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "activation"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("phone=5550001111&password=newpass123")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Finds the first href whose value contains "spn="; group 1 holds just the attribute
            // value, without the quotes.
            Matcher link = Pattern.compile("href=\"([^\"]*spn=[^\"]*)\"").matcher(page.body());
            // The body is the failure message, so a page without the link is shown when the test
            // fails.
            assertTrue(page.body(), link.find());
            // The link is resolved against the page URL as a browser would resolve it. True means
            // the client handled the URL itself instead of letting the WebView load it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URI.create(pageUrl).resolve(link.group(1)).toString()));
            assertTrue(activation.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
            // Delivers the activation's result intent to the login screen as the outcome of the
            // request started above.
            shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activation).getResultIntent());
            // Non-digits are stripped because the field may show the number formatted.
            assertEquals("5550001111", ((EditText) login.findViewById(R.id.number)).getText().toString().replaceAll("\\D", ""));

            // Moves the app off the node and onto the test server, which holds the account just
            // activated.
            point(server.baseUrl());
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn("5550001111", "newpass123").getResult());
        } finally {
            server.stop();
        }
    }
}
