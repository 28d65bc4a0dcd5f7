/*
 * Debug settings screen that edits the configuration held by the service manager's config manager:
 * server key, display flag and log level, plus crash and reset actions. A change arrives in
 * onPreferenceChange, is written into the configuration and applied, and then
 * updatePreferenceSummary shows the new value. Choosing a custom server opens a URL dialog. Its
 * result either stores the URL and reloads the values or puts the server back to the configured
 * key. The shown values are loaded from the configuration when the screen is created.
 */
package com.dortevik.hm.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.exceptions.FakeTestException;
import com.dortevik.hm.ui.login.debug.CustomUrlDialogBuilder;
import com.dortevik.hm.ui.login.debug.ServerListPreference;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;

public class DebugMenuFragment extends PreferenceFragmentCompat implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    
    private ListPreference serverPreference;
    private SwitchPreferenceCompat displayPnPreference;
    private ListPreference logLevelPreference;
    
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_debug_menu);
        
        // The casts and listener calls assume the XML declares these five keys with these types; a
        // missing key gives null and fails at the listener call.
        serverPreference = (ListPreference) findPreference("server_key");
        displayPnPreference = (SwitchPreferenceCompat) findPreference("display_pn_key");
        logLevelPreference = (ListPreference) findPreference("log_level_key");
        Preference crashPreference = findPreference("crash_key");
        Preference resetPreference = findPreference("reset_key");
    
        serverPreference.setOnPreferenceChangeListener(this);
        displayPnPreference.setOnPreferenceChangeListener(this);
        logLevelPreference.setOnPreferenceChangeListener(this);
        crashPreference.setOnPreferenceClickListener(this);
        resetPreference.setOnPreferenceClickListener(this);
        
        // Only debug builds mark these four as persistent; the server preference is not among
        // them.
        if (SystemUtils.isDebugBuild()) {
            displayPnPreference.setPersistent(true);
            logLevelPreference.setPersistent(true);
            crashPreference.setPersistent(true);
            resetPreference.setPersistent(true);
        }
        
        loadPreferences();
        updateServerSummary();
    }
    
    /**
     * Writes the value into the preference and sets its summary. ServerListPreference must be
     * tested before ListPreference because the server preference also passes the ListPreference
     * test. Types matching none of the three branches keep their existing summary.
     */
    protected void updatePreferenceSummary(Preference p, Object value) {
        if (p instanceof CheckBoxPreference) {
            CheckBoxPreference cbPref = (CheckBoxPreference) p;
            cbPref.setChecked((Boolean) value);
            cbPref.setSummary((Boolean) value ? R.string.enabled : R.string.disabled);
        } else if (p instanceof ServerListPreference) {
            ServerListPreference pref = (ServerListPreference) p;
            pref.setValue((String) value);
            // A custom URL that has a value shows both entry and value; for example, entry Custom
            // with value host1 gives Custom: host1. Otherwise only the entry text is shown.
            if (pref.isCustomUrl((String) value) && !TextUtils.isEmpty(pref.getValue())) {
                pref.setSummary(pref.getEntry() + ": " + pref.getValue());
            } else {
                pref.setSummary(pref.getEntry());
            }
        } else if (p instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) p;
            listPreference.setValue((String) value);
            listPreference.setSummary(listPreference.getEntry());
        }
    }
    
    private void showCustomUrlDialog() {
        // The dialog result arrives later, after onPreferenceChange has already shown the custom
        // entry. Cancelling puts the server value back to the configured key; selecting a URL
        // stores it and reloads all values.
        new CustomUrlDialogBuilder().build(getContext(), new CustomUrlDialogBuilder.OnResultListener() {
            @Override
            public void onCancelled() {
                setServerSummaryFromConfig();
                updateServerSummary();
            }
    
            @Override
            public void onUrlSelected(String url) {
                storeServerUrl(url);
                loadPreferences();
                updateServerSummary();
            }
        }).showDialog(getParentFragmentManager());
    }
    
    private void loadPreferences() {
        // Reads getDefaultConfiguration() and copies its key, flag and level into the three
        // preferences; the flag's summary is left untouched.
        IConfigurationManager config = (IConfigurationManager)
            ServiceManager.getInstance().getManager("config");
        Configuration defaultConfig = config.getDefaultConfiguration();
    
        serverPreference.setValue(defaultConfig.getKey());
        displayPnPreference.setChecked(defaultConfig.isEnabled());
        logLevelPreference.setValue(String.valueOf(defaultConfig.getLevel()));
        logLevelPreference.setSummary(logLevelPreference.getEntry());
    }
    
    private void resetPreferences() {
        IConfigurationManager config = (IConfigurationManager)
            ServiceManager.getInstance().getManager("config");
        // Unlike loadPreferences, this reads getConfiguration(), shows those values, and then
        // applies that same configuration back through the manager.
        Configuration defaultConfig = config.getConfiguration();
    
        serverPreference.setValue(defaultConfig.getKey());
        displayPnPreference.setChecked(defaultConfig.isEnabled());
        logLevelPreference.setValue(String.valueOf(defaultConfig.getLevel()));
        logLevelPreference.setSummary(logLevelPreference.getEntry());
        
        updateServerSummary();
        config.applyConfiguration(defaultConfig);
    }
    
    /**
     * setDisplayPn, setLogLevel and storeServerUrl each edit one field of
     * getDefaultConfiguration() and then apply the whole object.
     */
    private void setDisplayPn(boolean isDisplay) {
        IConfigurationManager config = (IConfigurationManager)
            ServiceManager.getInstance().getManager("config");
        Configuration defaultConfig = config.getDefaultConfiguration();
        defaultConfig.setEnabled(isDisplay);
        config.applyConfiguration(defaultConfig);
    }
    
    private void setLogLevel(String level) {
        // A non-numeric level string throws NumberFormatException here, before anything is
        // changed.
        final int levelInt = Integer.parseInt(level);
        
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final IConfigurationManager config = (IConfigurationManager)
            serviceManager.getManager("config");
        final ILoggerManager loggerManager = (ILoggerManager)
            serviceManager.getManager("logger");
        
        // The level is pushed to three places in order (applied configuration, logger manager
        // limit, then HMLog's level) so they stay in step.
        Configuration defaultConfig = config.getDefaultConfiguration();
        defaultConfig.setLevel(levelInt);
        config.applyConfiguration(defaultConfig);
        loggerManager.setLogLimit(levelInt);
        HMLog.setLogLevel(levelInt);
    }
    
    private void storeServerUrl(String url) {
        IConfigurationManager config = (IConfigurationManager)
            ServiceManager.getInstance().getManager("config");
        Configuration defaultConfig = config.getDefaultConfiguration();
        defaultConfig.setKey(url);
        config.applyConfiguration(defaultConfig);
    }
    
    private void setServerSummaryFromConfig() {
        final IConfigurationManager config = (IConfigurationManager)
            ServiceManager.getInstance().getManager("config");
        // Takes the key from getConfiguration(), not from the default configuration, and only sets
        // the preference value; the caller refreshes the summary.
        final String key = config.getConfiguration().getKey();
        serverPreference.setValue(key);
    }
    
    private void updateServerSummary() {
        updatePreferenceSummary(serverPreference, serverPreference.getValue());
    }
    
    @Override
    public boolean onPreferenceChange(Preference p, Object value) {
        // Keys not listed here still reach the summary update below. For the server, a custom URL
        // defers storing to the dialog, while any other choice is stored at once.
        switch (p.getKey()) {
            case "display_pn_key":
                setDisplayPn((Boolean) value);
                break;
            case "log_level_key":
                setLogLevel((String) value);
                break;
            case "server_key":
                ServerListPreference pref = (ServerListPreference) p;
                if (pref.isCustomUrl((String) value)) {
                    showCustomUrlDialog();
                } else {
                    storeServerUrl((String) value);
                }
                break;
        }
    
        updatePreferenceSummary(p, value);
        // Returning true lets the preference framework accept the new value as well.
        return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "reset_key":
                resetPreferences();
                break;
            // The thrown exception propagates out of the click handler, so the return below is
            // never reached for this key.
            case "crash_key":
                // Deliberate crash for testing.
                throw new FakeTestException();
        }
        return true;
    }
}
