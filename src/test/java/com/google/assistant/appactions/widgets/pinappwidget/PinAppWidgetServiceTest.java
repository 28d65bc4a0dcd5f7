/*
 * Binds PinAppWidgetService under Robolectric and talks to it through a hand-built Binder
 * transaction, as an AIDL proxy would. A pin request for the DisarmWidgetProvider widget made from
 * this process must come back false. The test then plays the launcher: it creates a widget in the
 * shadow AppWidgetManager and sends the completion PendingIntent with the new widget id. The
 * "label" extra from the request must then show up in that widget's options.
 */
package com.google.assistant.appactions.widgets.pinappwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.assistant.DisarmWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinAppWidgetServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheSignedAssistantMayPinAndTheLaunchersCompletionReachesTheReceiver() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Pin support is switched on so that the refusal checked below cannot come from the
        // launcher lacking it.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        IBinder service = Robolectric.buildService(PinAppWidgetService.class).create().get()
                .onBind(new Intent("com.google.android.assistant.appactions.widgets.PIN_APP_WIDGET"));
        Bundle extras = new Bundle();
        extras.putString("label", "Disarm");

        // requestPinAppWidget from this process: its caller is not the Google-signed assistant
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The data is marshalled in AIDL order: the interface token, then 1 as the non-null marker
        // before each parcelable (the ComponentName, then the Bundle), then a null callback
        // binder.
        data.writeInterfaceToken("com.google.assistant.appactions.widgets.pinappwidget.IPinAppWidgetProxy");
        data.writeInt(1);
        new ComponentName(app, DisarmWidgetProvider.class).writeToParcel(data, 0);
        data.writeInt(1);
        extras.writeToParcel(data, 0);
        data.writeStrongBinder(null);
        // AIDL numbers methods from FIRST_CALL_TRANSACTION (1), so code 2 calls the interface's
        // second method.
        service.transact(2, data, reply, 0);
        // The reply is rewound before reading; readException rethrows anything the service wrote,
        // and the int that follows is the boolean result.
        reply.setDataPosition(0);
        reply.readException();
        assertFalse(reply.readInt() != 0);

        // the launcher pinned the widget and completes the request with the new widget's id
        int id = shadowOf(widgets).createWidget(DisarmWidgetProvider.class, R.layout.layout_widget);
        PendingIntent completion = PinAppWidgetProxy.createCompletionIntent(extras, app);
        // The fill-in intent carries EXTRA_APPWIDGET_ID as a launcher would, and idling the looper
        // lets the receiver store the options.
        completion.send(app, 0, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disarm", widgets.getAppWidgetOptions(id).getString("label"));
    }
}
