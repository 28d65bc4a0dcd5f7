/*
 * Screen for adding, editing or deleting one PIN entry. An optional PinItem in the start intent
 * decides the mode: with it, save calls update with that item's id and the delete button is
 * active; without it, save calls add and the delete button is hidden. Save first checks that both
 * trimmed fields are non-empty. Each view-model call's result goes through observeResponse to a
 * handler. The handler shows the progress bar while loading, closes the screen on success and
 * shows a dialog on failure.
 */
package com.dortevik.hm.ui.pincode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IPinCodeManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.PinItem
import com.dortevik.hm.core.models.PinNew
import com.dortevik.hm.ui.common.BaseActivity
import com.dortevik.hm.ui.common.BaseTextWatcher
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.utils.lazyNone
import com.dortevik.hm.utils.observeResponse
import com.dortevik.hm2.core.entity.HSResponse

class PinCodeEditActivity : BaseActivity() {
    companion object {
        /**
         * Extras are copied only when bundle is non-null. A bundle holding a PinItem under
         * "extra_pin_data" opens edit mode; a null or empty bundle opens add mode.
         */
        fun start(ctx: Context, bundle: Bundle?) {
            val intent = Intent(ctx, PinCodeEditActivity::class.java)
            bundle?.run { intent.putExtras(this) }
            ctx.startActivity(intent)
        }
    }

    /**
     * Null means add mode. It is set once in onCreate from the start intent.
     */
    private var pinItem: PinItem? = null
    private lateinit var pinEditText: TextInputLayout;
    private lateinit var nameEditText: TextInputLayout;
    /**
     * Assigned in onCreate from R.id.progressBar; all three response handlers read it, so the
     * layout must contain that view.
     */
    private lateinit var progressBar: View;

    private lateinit var viewModel: PinCodesEditViewModel

    /**
     * Manager and interactor are built lazily, on the first create call. create ignores modelClass
     * and always returns PinCodesEditViewModel through an unchecked cast, so request only that
     * class.
     */
    private class PinEditViewModelFactory : ViewModelProvider.Factory {
        private val manager: IPinCodeManager by lazyNone {
            ServiceManager.getInstance().getManager("pincode") as IPinCodeManager
        }

        private val interactor: PinCodeInteractor by lazyNone {
            PinCodeInteractor(manager)
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PinCodesEditViewModel(interactor) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_codes_edit)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.more_pin_codes)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setHomeAsUpIndicator(R.drawable.ic_close)
            it.setDisplayHomeAsUpEnabled(true)
        }
        // With no extras at all, pinItem stays null and the screen works in add mode.
        pinItem =
            if (this.intent?.extras == null)
                null
            else
                this.intent?.extras?.getParcelable("extra_pin_data")
        this.pinEditText = findViewById<TextInputLayout>(R.id.pin_code_edit).apply {
            this.isErrorEnabled = true
        }
        this.pinEditText.editText?.addTextChangedListener(object: BaseTextWatcher() {                    override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // An empty field keeps its error. Only typing a non-empty value clears the message
                // set by showValidationErrors.
                if (s == null || s.isEmpty()) return
                this@PinCodeEditActivity.pinEditText.setError(null);
            }
        })
        this.nameEditText = findViewById<TextInputLayout>(R.id.pin_name_edit).apply {
            this.isErrorEnabled = true
        }
        // Only the name is prefilled. The PIN field starts blank even in edit mode, so an update
        // needs the PIN typed again.
        if (pinItem != null) {
            this.nameEditText.editText?.setText(pinItem!!.name)
        }

        this.nameEditText.editText?.addTextChangedListener(object: BaseTextWatcher() {                    override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            if (s == null || s.isEmpty()) return
            this@PinCodeEditActivity.nameEditText.setError(null);
        }
    })
        // In add mode there is no id to delete, so the button is removed from the layout instead
        // of being wired.
        findViewById<AppCompatButton>(R.id.btn_delete)?.let {
            if (pinItem == null) {
                it.visibility = View.GONE;
            } else {
                it.setOnClickListener(::deletePin)
            }
        }
        findViewById<View>(R.id.progressBar)?.let { this.progressBar = it }
        // ViewModelProvider returns the existing view model when one is kept for this activity, so
        // the factory runs only when none exists.
        viewModel =
                ViewModelProvider(this, PinEditViewModelFactory())
            .get(PinCodesEditViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.pin_codes_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun deletePin(view: View) {
        val item = pinItem ?: PinItem(-1, "")
        observeResponse(viewModel.deletePinCode(item.id), this, ::onDeleteResponse);
    }

    /**
     * Loading shows the spinner, and Success hides it and leaves through onBackPressed. Failure
     * hides it and opens a dialog only when the message is non-empty, so an empty message fails
     * with no visible notice.
     */
    private fun onDeleteResponse(resource: HSResponse<*>) {
        when(resource) {
            is HSResponse.Success<*> -> {
                progressBar.visibility = View.GONE;
                onBackPressed()
            }
            is HSResponse.Failure -> {
                progressBar.visibility = View.GONE;
                val error = resource.error.msg;
                if (error.isNotEmpty()) {
                    showError(error);
                }
            }
            is HSResponse.Loading -> {
                progressBar.visibility = View.VISIBLE;
            }
        }
    }

    /**
     * Shared by both the create and update paths, with the same state mapping as onDeleteResponse.
     */
    private fun handleSaveResponse(response: HSResponse<PinItem>) {
        when(response) {
            is HSResponse.Success<PinItem> -> {
                progressBar.visibility = View.GONE;
                onBackPressed()
            }
            is HSResponse.Failure -> {
                progressBar.visibility = View.GONE;
                val error = response.error.msg;
                if (error.isNotEmpty()) {
                    showError(error);
                }
            }
            is HSResponse.Loading -> {
                progressBar.visibility = View.VISIBLE;
            }
        }
    }

    /**
     * Values are trimmed before use, so "  1234 " is sent as "1234". A whitespace-only field
     * counts as empty and shows field errors instead of making any call.
     */
    private fun save() {
        val pinValue = this.pinEditText.editText?.text.toString().trim();
        val pinName = this.nameEditText.editText?.text.toString().trim();
        if (pinValue.isEmpty() || pinName.isEmpty()) {
            showValidationErrors()
            return
        }
        val pinObj = PinNew(pinName, pinValue);
        // An existing item means update under its id; the return keeps add from also running.
        pinItem?.let { old ->
            observeResponse(viewModel.updatePinCode(old.id, pinObj), this, ::onUpdateResponse);
            return;
        }
        observeResponse(viewModel.addPinCode(pinObj), this, ::onCreateResponse);
    }

    private fun onCreateResponse(res: HSResponse<PinItem>) {
        handleSaveResponse(res);
    }

    private fun onUpdateResponse(res: HSResponse<PinItem>) {
        handleSaveResponse(res);
    }

    /**
     * Dialog with an empty title and a single OK button.
     */
    private fun showError(text: String) {
        MaterialDialogFragment.createDialogWithListener(
            "",
            text,
            null,
            getString(R.string.ok),
            null
        ).showDialog(supportFragmentManager)
    }

    /**
     * Each field is checked on its own, so both errors can show at the same time.
     */
    private fun showValidationErrors() {
        if (this.pinEditText.editText?.text.toString().trim().isEmpty())
            this.pinEditText.error = getString(R.string.pin_code_error)
        if (this.nameEditText.editText?.text.toString().trim().isEmpty())
            this.nameEditText.error = getString(R.string.pin_code_name_error)
    }

    /**
     * Home closes the screen without saving. The super result is returned whichever item was
     * chosen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_save -> {
                save()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
