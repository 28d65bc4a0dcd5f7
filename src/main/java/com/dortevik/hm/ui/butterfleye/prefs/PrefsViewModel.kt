/*
 * Backs the preferences screen with dialogs and observable fields for login, sync and a duration
 * setting. Collaborators arrive through injectDependency, which sorts each object by type, and
 * every lateinit field must be set before any action runs. Each action shows a progress dialog,
 * calls an interactor with a listener, then dismisses the dialog and either shows an error dialog
 * or updates the duration text. The binding's root context is used both for strings and, cast to
 * AppCompatActivity, as the dialog host.
 */
package com.dortevik.hm.ui.butterfleye.prefs

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.hm.R
import com.dortevik.hm.core.butterfleye.keepalive.ManageRunStreamUrl
import com.dortevik.hm.databinding.FragmentButterfleyePreferencesBinding
import com.dortevik.hm.ui.butterfleye.details.interactor.ButterfleyeSyncInteractor
import com.dortevik.hm.ui.butterfleye.details.interactor.SyncListener
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthInteractor
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthListener
import com.dortevik.hm.ui.butterfleye.prefs.interactor.GetSettingListener
import com.dortevik.hm.ui.butterfleye.prefs.interactor.SaveSettingListener
import com.dortevik.hm.ui.butterfleye.prefs.interactor.SettingsInteractor
import com.dortevik.hm.ui.common.MaterialDialogFragment

class PrefsViewModel : ViewModel() {
    private lateinit var binding: FragmentButterfleyePreferencesBinding
    private lateinit var settingsInteractor: SettingsInteractor
    private lateinit var syncInteractor: ButterfleyeSyncInteractor
    private lateinit var authInteractor: AuthInteractor
    /**
     * Holds only the latest progress dialog; each showProgressDialog replaces it, and
     * dismissDialog closes that one.
     */
    private lateinit var dialog: MaterialDialogFragment

    /**
     * Carries no data; a posted null is just a signal to the observing fragment.
     */
    val resultEvent = MutableLiveData<Void>()
    /**
     * Receives the duration text such as "30 sec", not only error text.
     */
    val errorMessage = ObservableField<String>()
    /**
     * Set true when fetching the duration ends, whether it succeeded or failed.
     */
    val loadingFinished = ObservableField<Boolean>()
    private fun postResult() {
        // postValue allows the listener callbacks to signal from any thread; delivery happens on
        // the main thread.
        resultEvent.postValue(null)
    }

    private fun dismissDialog() {
        dialog.dismiss()
    }

    private fun showProgressDialog() {
        dialog = MaterialDialogFragment.newProgressDialog(binding.root.context,
            null, binding.root.context.getString(R.string.dlg_msg_please_wait))
        dialog.showDialog((binding.root.context as AppCompatActivity).supportFragmentManager)
    }

    fun login() {
        showProgressDialog()
        authInteractor.authenticate(object : AuthListener {
            override fun onAuthError(errorMsg: String) {
                dismissDialog()
                showErrorDialog(errorMsg)
            }

            override fun onAuthSuccess() {
                dismissDialog()
                // On success the relogin flag is cleared and the stream service and stored device
                // ids are reset before the screen is closed.
                authInteractor.setRelogin(false)
                val manageStream = ManageRunStreamUrl()
                manageStream.stopStreamService(binding.root.context)
                manageStream.clearDeviceIds()
                postResult()
            }
        })
    }

    fun loadSettings() {
        // The current stored value is passed to the selection dialog as its starting value.
        showDurationSelectDialog(settingsInteractor.getSettingsCount())
    }

    fun startSync() {
        showProgressDialog()
        syncInteractor.sync(object : SyncListener {
            override fun onSyncComplete() {
                dismissDialog()
            }

            override fun onSyncFailed(errorMsg: String) {
                dismissDialog()
                showErrorDialog(errorMsg)
            }
        })
    }

    fun fetchDuration() {
        settingsInteractor.loadSettings(object : GetSettingListener {
            override fun onSettingError(errorMsg: String) {
                loadingFinished.set(true)
                // On a read failure the text falls back to the default, showing "30 sec".
                showDurationToast(DEFAULT_DURATION_SETTING)
            }

            override fun onSettingRead(seconds: Int) {
                loadingFinished.set(true)
                showDurationToast(seconds)
            }
        })
    }

    private fun showDurationSelectDialog(currentSeconds: Int) {
        // The current value is passed along with the fixed numbers 10 and 60; each value the
        // callback reports is saved.
        settingsInteractor.observeSetting(currentSeconds, 10, 60) { seconds ->
            saveDuration(seconds)
        }
    }

    private fun saveDuration(seconds: Int) {
        showProgressDialog()
        settingsInteractor.saveSetting(seconds, object : SaveSettingListener {
            override fun onSettingSaved() {
                dismissDialog()
                // Only a successful save updates the shown duration; a failed save just closes the
                // progress dialog.
                showDurationToast(seconds)
            }

            override fun onSettingSaveError(errorMsg: String) {
                dismissDialog()
            }
        })
    }

    private fun showDurationToast(seconds: Int) {
        errorMessage.set("$seconds sec")
    }

    fun injectDependency(o: Any) {
        // Dispatch is by runtime type in branch order, so an object matching several types is
        // stored only in the first match, and unmatched objects are ignored.
        when (o) {
            is FragmentButterfleyePreferencesBinding -> {
                binding = o
            }

            is SettingsInteractor -> {
                settingsInteractor = o
            }

            is ButterfleyeSyncInteractor -> {
                syncInteractor = o
            }

            is AuthInteractor -> {
                authInteractor = o
            }
        }
    }

    /**
     * Public so other callers can reuse it; the title is always the connection error string and OK
     * only closes the dialog.
     */
    fun showErrorDialog(errorMsg: String) {
        val title = binding.root.context.getString(R.string.error_dlg_title_connection_error)
        val dialog =
            MaterialDialogFragment.createDialogWithListener(title, errorMsg, binding.root.context.getString(R.string.ok), null,
                MaterialDialogFragment.DefaultClickDialogListener())
        dialog.showDialog((binding.root.context as AppCompatActivity).supportFragmentManager)
    }

    companion object {
        /**
         * Seconds shown when reading the setting fails.
         */
        private const val DEFAULT_DURATION_SETTING = 30
    }
}
