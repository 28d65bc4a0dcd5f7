/*
 * Screen that lets the user turn each siren trigger on or off for one mode and hands the choices
 * back to its caller. The mode arrives as the "mode" extra built by createIntent. onCreate starts
 * a load through the siren manager, and the answer arrives later as a SirenTriggersGetEvent that
 * fills the adapter. The pull-to-refresh spinner is switched on before each load and off when the
 * event arrives. Saving turns the adapter's triggers, as edited in place by the rows, into
 * SirenTriggerState objects returned with RESULT_OK.
 */
package com.dortevik.hm.ui.siren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.SirenTriggersGetEvent;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenTrigger;
import com.dortevik.hm.core.models.SirenTriggerState;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SirenSettingsActivity extends BaseActivity {

    private SirenDevicesAdapter devicesAdapter;
    private Mode mode;
    private SwipeRefreshLayout refreshLayout;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mode.getName());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void fetchSirenTriggers() {
        // The manager is looked up by the "siren" key and cast. The load call returns nothing
        // here; its result is delivered through onSirenTriggersGetEvent.
        ISirenManager sirenManager = (ISirenManager) ServiceManager.getInstance().getManager("siren");
        sirenManager.loadSirenModes(mode.getId());
    }

    private void showErrorDialog(String description) {
        MaterialDialogFragment dialogFragment =
                MaterialDialogFragment.newSimpleDialog(description, getString(R.string.ok), null);
        dialogFragment.showDialog(getSupportFragmentManager());
    }

    public void saveSelection() {
        ArrayList<SirenTriggerState> triggersSelected = new ArrayList<>();

        // One state is produced per listed trigger, changed or not, so the caller gets the full
        // set. For example, three rows give three entries, all carrying mode.getId().
        for (SirenTrigger trigger : devicesAdapter.getTriggers())
        {
            SirenTriggerState triggerState = new SirenTriggerState();
            triggerState.setSensorId(trigger.getSensorId());
            triggerState.setModeId(mode.getId());
            triggerState.setStatus(trigger.getState().getStringValue());
            triggersSelected.add(triggerState);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("triggers", triggersSelected);
        result.putExtra("mode", mode);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siren_settings);

        // Must be read before setupToolbar, which uses the mode's name as the title.
        mode = getIntent().getParcelableExtra("mode");

        setupToolbar();

        RecyclerView devicesRecyclerView = findViewById(R.id.rv_devices_list);
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        devicesAdapter = new SirenDevicesAdapter(this);
        devicesRecyclerView.setAdapter(devicesAdapter);
        refreshLayout = findViewById(R.id.new_device_swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                fetchSirenTriggers();
            }
        });

        // Shows the spinner for the first load too, since no pull gesture starts it.
        refreshLayout.setRefreshing(true);
        fetchSirenTriggers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.siren_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                saveSelection();
                break;
        }
        // Falls through to the superclass for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenTriggersGetEvent(SirenTriggersGetEvent event) {
        // The spinner is stopped on both outcomes. On error the current list is kept and only a
        // dialog is shown.
        refreshLayout.setRefreshing(false);

        if (!TextUtils.isEmpty(event.getMessage())) {
            showErrorDialog(event.getMessage());
        } else {
            List<SirenTrigger> triggers = event.getTriggers();
            devicesAdapter.setTriggers(triggers);

        }
    }

    public static Intent createIntent(Context context, Mode mode) {
        Intent intent = new Intent(context, SirenSettingsActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }
}
