/*
 * Debug screen that shows the current Firebase push token followed by each push message held by
 * the push manager. refreshPushLog runs on every onStart and on each PushMessage event delivered
 * on the main thread. It fetches the token asynchronously and, once that completes, rebuilds the
 * whole log text.
 */
package com.dortevik.hm.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.PushMessage;
import com.dortevik.hm.ui.common.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushConsoleActivity extends BaseActivity {
    private TextView logView;

    /**
     * Starts the console with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PushConsoleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dortevik.hm.R.layout.activity_push_console);
        logView = findViewById(com.dortevik.hm.R.id.push_console_log);
        // ScrollingMovementMethod lets the TextView scroll its own text, since the log can be
        // longer than the screen.
        logView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshPushLog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushArrived(PushMessage message) {
        refreshPushLog();
    }

    private void refreshPushLog() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Without an executor argument the completion listener runs on the main thread, so it can
        // set the TextView text directly.
        messaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // If the token lookup fails, the error is shown in place of the token.
                String token;
                if (!task.isSuccessful()) {
                    token = "unavailable (" + task.getException() + ")";
                } else {
                    token = task.getResult();
                }

                IPushManager pushManager = (IPushManager) ServiceManager.getInstance().getManager("push");
                List<PushMessage> messages = pushManager.getPushMessages();

                StringBuilder text = new StringBuilder("Current push token: ");
                text.append(token);
                text.append("\n\n");

                // Each message is followed by a separator line, the last one included; an empty
                // list shows a placeholder string instead.
                if (!messages.isEmpty()) {
                    for (PushMessage message : messages) {
                        text.append(message.toString());
                        text.append("\n=========================\n");
                    }
                } else {
                    text.append(getString(com.dortevik.hm.R.string.push_console_empty_list));
                }

                // The text is replaced, not appended, so repeated refreshes never duplicate
                // entries.
                logView.setText(text.toString());
            }
        });
    }
}
