/*
 * Drives a sign-in screen by reading trimmed email and password from a data-binding layout and
 * passing them to an auth interactor. While the interactor works, a progress dialog is shown,
 * followed by a success dialog or an error dialog that offers a retry. Closing the success dialog
 * posts finishEvent for the host to observe, and loginEnabled tracks whether both fields hold
 * text. Both binding and authInteractor are lateinit, so setBinding and setAuthInteractor must run
 * before initFields, login or any dialog method. The binding root's context must be an
 * AppCompatActivity, because each dialog is shown through its supportFragmentManager.
 */
package com.dortevik.hm.ui.butterfleye.login

import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableField
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dortevik.hm.R
import com.dortevik.hm.core.butterfleye.manager.ButterfleyeManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.databinding.ActivityButterfleyeLoginBinding
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthInteractorImpl
import com.dortevik.hm.ui.butterfleye.login.interactor.AuthListener
import com.dortevik.hm.ui.common.KeyboardStateLayout
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.utils.AndroidUtils
import com.dortevik.hm.utils.SystemUtils

class LoginViewModel : ViewModel() {

    /**
     * Set to true only when both trimmed fields are non-blank. It holds null until initFields or
     * refreshLoginEnabled first sets it.
     */
    private val loginEnabled = ObservableField<Boolean>()

    /**
     * Carries no payload, so a null value is enough to signal finish. LiveData setValue still
     * notifies observers, but it must be called on the main thread.
     */
    private val finishEvent = MutableLiveData<Void>()

    private lateinit var binding: ActivityButterfleyeLoginBinding

    private lateinit var authInteractor: AuthInteractorImpl

    /**
     * Stays null until showSuccessDialog runs. finishIfSuccessShown depends on that to do nothing
     * before a successful login.
     */
    private var successDialog: MaterialDialogFragment? = null

    /**
     * Calling dismissProgress before showProgressDialog has run throws
     * UninitializedPropertyAccessException, because this field is then unassigned.
     */
    private lateinit var progressDialog: MaterialDialogFragment

    private fun postFinish() {
        finishEvent.value = null
    }

    private fun dismissProgress() {
        progressDialog.dismiss()
    }

    private fun retryLogin() {
        login()
    }

    private fun getEmail() = binding.emailField.text.trim().toString()

    private fun isFormValid(): Boolean {
        return getEmail().isNotBlank() && getPassword().isNotBlank()
    }

    private fun getPassword() = binding.passwordField.text.trim().toString()

    private fun showAccountClarifyDialog() {
        val context = binding.root.context
        val dialog = MaterialDialogFragment.newThreeActionsDialog(context,
            context.getString(R.string.butterfleye_clarify_dialog_title),
            context.getString(R.string.butterfleye_clarify_dialog_message),
            null,
            context.getString(R.string.butterfleye_clarify_dialog_existingAccount),
            context.getString(R.string.cancel),
            context.getString(R.string.butterfleye_clarify_dialog_newAccount),
            object : MaterialDialogFragment.ThreeActionsDialogListener {
                // The positive button is the existing-account choice. It closes only this prompt,
                // so the user signs in on the screen behind it.
                override fun onPositiveClick(dialog: DialogFragment) {
                    dialog.dismiss()
                }

                override fun onNeutralClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    // Closes the prompt first, then opens the store page for BUTTERFLEYE_APP_ID.
                    AndroidUtils.openPlayMarket(context, BUTTERFLEYE_APP_ID)
                }

                // Cancel closes this prompt and the screen behind it, via onBackPressed on the
                // hosting activity.
                override fun onNegativeClick(dialog: DialogFragment) {
                    dialog.dismiss()
                    (context as AppCompatActivity).onBackPressed()
                }
            }
        )

        // The user cannot back out or tap outside, so one of the three actions must be chosen.
        dialog.isCancelable = false
        dialog.showDialog((context as AppCompatActivity).supportFragmentManager)
    }

    private fun showProgressDialog() {
        val context = binding.root.context
        // Each call builds a new dialog and replaces the field, so dismissProgress only closes the
        // most recent one.
        progressDialog = MaterialDialogFragment.newProgressDialog(
            context,
            null,
            binding.root.context.getString(R.string.dlg_msg_please_wait)
        )

        progressDialog.showDialog(
            (context as AppCompatActivity).supportFragmentManager
        )
    }

    fun getFinishEvent() = finishEvent

    fun getLoginEnabled() = loginEnabled

    /**
     * Does not check isFormValid, so it sends whatever the fields hold. Both callbacks dismiss the
     * progress dialog before showing their result.
     */
    fun login() {
        SystemUtils.hideKeyboard(binding.loginButton.windowToken, binding.loginButton.context)

        showProgressDialog()

        authInteractor.login(getEmail(), getPassword(), object : AuthListener {
            override fun onAuthSuccess() {
                dismissProgress()
                showSuccessDialog()
                // Runs after the success dialog is already showing.
                authInteractor.setRelogin(true)
            }

            override fun onAuthError(statusMessage: String) {
                dismissProgress()
                showLoginError(statusMessage)
            }
        })
    }

    /**
     * Posts finish only if a success dialog exists and is still added to its fragment manager.
     * Before any success, successDialog is null and nothing happens.
     */
    fun finishIfSuccessShown() {
        successDialog?.apply {
            if (successDialog?.isAdded == true) postFinish()
        }
    }

    fun initFields() {
        // The last signed-in username (getSessionToken) is put into the email field, so the user
        // only has to type the password. With none stored the fields stay as they are.
        val token = (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager)
            .getSessionToken()
        // This check uses isNotBlank, while promptAccountIfMissing uses isEmpty. A token of "  "
        // therefore neither fills the field nor triggers the account prompt.
        if (token.isNotBlank()) {
            binding.emailField.setText(token)
            binding.passwordField.requestFocus()
        }
        // Evaluated after any prefill, so a prefilled email counts toward enabling login.
        loginEnabled.set(isFormValid())
    }

    /**
     * Only re-reads the current field text. Nothing here listens for edits, so callers must invoke
     * this whenever the text changes.
     */
    fun refreshLoginEnabled() {
        loginEnabled.set(isFormValid())
    }

    fun promptAccountIfMissing() {
        (ServiceManager.getInstance().getManager("butterfleye") as ButterfleyeManager).let {
            if (it.getSessionToken().isEmpty()) {
                showAccountClarifyDialog()
            }
        }
    }

    fun showSuccessDialog() {
        val title = binding.root.context.getString(R.string.butterfleye_login_success_title)
        val message = binding.root.context.getString(R.string.butterfleye_login_success_body)
        val konfirm = binding.root.context.getString(R.string.ok)
        // There is no second button. Any dismissal, including the OK click, reaches onDismissed
        // and posts finish.
        successDialog = MaterialDialogFragment.createDialogWithListener(title, message, konfirm, null,
            object : MaterialDialogFragment.DefaultClickDialogListener() {
                override fun onPositiveClick(dialog: DialogFragment?) {
                    dialog?.dismiss()
                }
            })
        // The field was assigned just above, so it is non-null here.
        successDialog!!.apply {
            setOnDialogDismissListener(object : MaterialDialogFragment.OnDialogDismissListener {
                override fun onDismissed(dialog: DialogFragment?) {
                    postFinish()
                }
            })
            showDialog(
                (binding.root.context as AppCompatActivity).supportFragmentManager
            )
        }
    }

    fun setAuthInteractor(interactor: AuthInteractorImpl) {
        authInteractor = interactor
    }

    fun showLoginError(statusMessage: String) {
        val title = binding.root.context.getString(R.string.error_dlg_title_login_butterfleye)
        val cancel = binding.root.context.getString(R.string.ok)
        val reply = binding.root.context.getString(R.string.retry)

        // OK is passed as the positive label and Retry as the negative label. Only the negative
        // click is overridden, and it reruns login with the current field values.
        val dialog = MaterialDialogFragment.createDialogWithListener(
            title, statusMessage, cancel, reply,
            object : MaterialDialogFragment.DefaultClickDialogListener() {
                override fun onNegativeClick(dialog: DialogFragment?) {
                    retryLogin()
                }
            })

        dialog.showDialog(
            (binding.root.context as AppCompatActivity).supportFragmentManager
        )
    }

    fun getAuthInteractor() = authInteractor

    fun setBinding(binding: ActivityButterfleyeLoginBinding) {
        this.binding = binding

        // When the keyboard shows or hides, only the logo's top and bottom margins change. The
        // left and right margins are copied back unchanged.
        binding.rootLayout.setOnKeyboardStateListener(object :
            KeyboardStateLayout.OnKeyboardStateListener {
            override fun onKeyboardStateChanged(isKeyboardShow: Boolean) {
                val resources = binding.root.resources
                val marginDefault =
                    resources.getDimensionPixelSize(R.dimen.login_logo_margin)
                val marginKeyboard =
                    resources.getDimensionPixelSize(R.dimen.butterfleye_logo_keyb_margin)
                val layoutParams = binding.logoImage.layoutParams as RelativeLayout.LayoutParams
                if (isKeyboardShow) {
                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        marginKeyboard,
                        layoutParams.rightMargin,
                        marginKeyboard
                    )
                } else {
                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        marginDefault,
                        layoutParams.rightMargin,
                        marginDefault
                    )
                }
                // Assigning the layout params back makes the view request a new layout, so the
                // changed margins take effect.
                binding.logoImage.layoutParams = layoutParams
            }
        })
    }

    companion object {
        // Play Store package of the companion app opened for new accounts
        private const val BUTTERFLEYE_APP_ID = "co.getbutterfleye.butterfleye"
    }
}
