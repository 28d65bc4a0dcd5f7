/*
 * Checks the address editor that the geofence settings open. It shows the stored address and
 * refuses to leave with an empty one. On back, it returns the typed address, trimmed, under
 * "LocationData".
 */
package com.dortevik.hm.ui.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditLocationActivityTest {

    @Test
    public void anEmptyAddressIsRefusedAndATypedOneIsHandedBackTrimmed() {
        GeofencingInfo info = new GeofencingInfo();
        info.setLocation("12 Elm Street Springfield");

        // open builds a new activity each time, so the two halves share no field state.
        EditLocationActivity refused = open(info);
        TextInputLayout field = refused.findViewById(R.id.location_address);
        assertEquals("12 Elm Street Springfield", field.getEditText().getText().toString());
        field.getEditText().setText("");
        // Back with an empty field sets an error on the input layout and leaves the result as
        // cancelled.
        refused.onBackPressed();
        assertNotNull(field.getError());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

        EditLocationActivity edited = open(info);
        EditText input = ((TextInputLayout) edited.findViewById(R.id.location_address)).getEditText();
        // The trailing space checks that the address is trimmed before the result is set.
        input.setText("200 Oak Avenue Springfield ");
        edited.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(edited).getResultCode());
        assertEquals("200 Oak Avenue Springfield", shadowOf(edited).getResultIntent().getStringExtra("LocationData"));
    }

    /**
     * Builds the activity from its own createIntent with a title and the info, and runs it up to
     * resumed.
     */
    private static EditLocationActivity open(GeofencingInfo info) {
        return Robolectric.buildActivity(EditLocationActivity.class,
                EditLocationActivity.createIntent(RuntimeEnvironment.getApplication(), "Home address", info)).setup().get();
    }
}
