/*
 * Lets the user review a list of TriggerVO for one Mode, held in a TriggerDevicesAdapter. Callers
 * build the intent with createIntent, which carries the mode, the TriggersType and the triggers.
 * onCreate reads them back and sets the toolbar title and a description that depends on the type.
 * The save menu action returns the adapter's current triggers and the mode with RESULT_OK. The
 * home button goes back without setting a result.
 */
package com.dortevik.hm.ui.triggers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.models.Mode
import com.dortevik.hm.ui.common.BaseActivity

class TriggerSettingsActivity : BaseActivity() {
    private var mode: Mode? = null
    private lateinit var adapter: TriggerDevicesAdapter

    enum class TriggersType {
        SIREN, PRO_MONITORING
    }

    /**
     * The cast requires adapter.triggers to be an ArrayList of parcelable items at runtime, or a
     * ClassCastException is thrown.
     */
    private fun saveTriggers() {
        val intent = Intent()
        val triggers = adapter.triggers
        intent.putParcelableArrayListExtra(triggersKey, triggers as ArrayList<out Parcelable>)
        // The mode is echoed back only when one was received.
        mode?.also {
            intent.putExtra(modeKey, it)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = mode?.name
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_close)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_triggers_settings)

        mode = intent.getParcelableExtra(modeKey)
        // Casting a missing extra throws here, so the intent must come from createIntent or set
        // triggersTypeKey itself.
        val triggersType = intent.getSerializableExtra(triggersTypeKey) as TriggersType
        val triggers = getIntent().getParcelableArrayListExtra<TriggerVO>(triggersKey)
        setupToolbar()

        val description = findViewById<TextView>(R.id.triggers_description)
        // Only the PRO_MONITORING text includes the mode name, and it formats a null name if the
        // mode is missing.
        description.text = if (triggersType == TriggersType.SIREN) {
            getString(R.string.device_details_siren_trigger_desc)
        } else {
            getString(R.string.pro_monitor_trigger_sensors_desc, mode?.name)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.triggers_sensors)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = TriggerDevicesAdapter(this)
        recyclerView.adapter = adapter
        // The list read from the intent may be null if the extra was absent.
        adapter.setTriggers(triggers)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.triggers_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Leaving this way sets no result, so the caller sees the platform's default
                // cancelled result.
                onBackPressed()
            }
            R.id.action_save -> {
                saveTriggers()
            }
        }
        // Handled items still fall through to the superclass, and its return value is what gets
        // reported.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        val modeKey = "mode"
        val triggersKey = "triggers"
        val triggersTypeKey = "triggers_type"
        val requestCode = 1501

        /**
         * The triggers are copied into an ArrayList because putParcelableArrayListExtra only
         * accepts ArrayList.
         */
        fun createIntent(ctx: Context, mode: Mode, type: TriggersType, triggers: List<TriggerVO>): Intent {
            val intent = Intent(ctx, TriggerSettingsActivity::class.java)
            intent.apply {
                putExtra(modeKey, mode)
                putParcelableArrayListExtra(triggersKey, ArrayList(triggers))
                putExtra(triggersTypeKey, type)
            }
            return intent
        }
    }
}
