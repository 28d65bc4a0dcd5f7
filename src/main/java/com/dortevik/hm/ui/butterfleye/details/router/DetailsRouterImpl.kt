/*
 * Shows the details screen's dialogs and opens the login screen, using the given Context as an
 * AppCompatActivity to reach its fragment manager. Only one progress dialog is tracked in
 * progressDialog: showProgressDialog skips creating another while the last one is still added, and
 * navigateBack dismisses it. The access dialog is found by tag, so a repeat call while it is shown
 * does nothing, and its positive button opens ButterfleyeLoginActivity as a relogin.
 */
package com.dortevik.hm.ui.butterfleye.details.router

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dortevik.hm.R
import com.dortevik.hm.ui.butterfleye.login.ButterfleyeLoginActivity
import com.dortevik.hm.ui.common.MaterialDialogFragment

/**
 * Every method casts context to AppCompatActivity, so the router needs an activity context, not an
 * application context.
 */
class DetailsRouterImpl(private val context: Context) : DetailsRouter {

    /**
     * Holds the last progress dialog created; it stays set after dismissal, which is why
     * isProgressShowing checks isAdded rather than null.
     */
    private var progressDialog: MaterialDialogFragment? = null

    /**
     * Each call builds a new dialog with no check for one already on screen, so repeated errors
     * stack.
     */
    override fun showError(message: String) {
        MaterialDialogFragment.createDialogWithListener(
            context.getString(R.string.error_dlg_title_connection_error),
            message,
            context.getString(R.string.ok),
            null,
            MaterialDialogFragment.DefaultClickDialogListener()
        ).showDialog((context as AppCompatActivity).supportFragmentManager)
    }

    override fun showProgressDialog(listener: MaterialDialogFragment.OnDialogDismissListener?) {
        // Prevents a second progress dialog from stacking while the first is still attached.
        if (isProgressShowing()) {
            return
        }

        progressDialog = MaterialDialogFragment.newCancelableProgressDialog(
            context, null, context.getString(R.string.dlg_msg_please_wait), false
        )

        progressDialog!!.isCancelable = true
        // Wraps the caller's listener so null is allowed; dismissal then just closes the dialog.
        progressDialog!!.setOnDialogDismissListener(object : MaterialDialogFragment.OnDialogDismissListener {
            override fun onDismissed(dialog: DialogFragment?) {
                listener?.onDismissed(dialog)
            }
        })
        progressDialog!!.showDialog((context as AppCompatActivity).supportFragmentManager)
    }

    override fun navigateBack() {
        if (isProgressShowing()) {
            progressDialog?.dismiss()
        }
    }

    fun isProgressShowing(): Boolean {
        // False both when no dialog was ever created and when the last one is no longer added to
        // its fragment manager.
        return progressDialog?.isAdded ?: false
    }

    override fun showDialog(listener: MaterialDialogFragment.OnDialogDismissListener?) {
        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        val dialogTag = "butterfleye_unathorized_dialog"
        val existingDialog = fragmentManager.findFragmentByTag(dialogTag)
        // The tag is the only duplicate check; a dialog found under it but not added is replaced
        // by a new one.
        if (existingDialog != null && existingDialog.isAdded) {
            return
        }

        val dialog = MaterialDialogFragment.createDialogWithListener(
            context.getString(R.string.butterfleye_unable_access_title),
            context.getString(R.string.butterfleye_unable_access_message),
            context.getString(R.string.ok),
            context.getString(R.string.cancel),
            object : MaterialDialogFragment.DefaultClickDialogListener() {
                // Cancel only forwards to the caller's listener; this override does not dismiss
                // the dialog itself.
                override fun onNegativeClick(dialog: DialogFragment?) {
                    listener?.onDismissed(dialog)
                }

                override fun onPositiveClick(dialog: DialogFragment?) {
                    dialog?.dismiss()
                    navigateToLogin()
                }
            })

        // Back presses and outside taps cannot close it, so only the two buttons act.
        dialog.isCancelable = false
        dialog.show(fragmentManager, dialogTag)
    }

    /**
     * These message dialogs are not tracked, so navigateBack leaves them open.
     */
    override fun showProgressMessage(s: String) {
        MaterialDialogFragment.newSimpleDialog(
            s,
            context.getString(R.string.ok),
            null
        ).showDialog((context as AppCompatActivity).supportFragmentManager)
    }

    companion object

    private fun navigateToLogin() {
        val intent = Intent(context, ButterfleyeLoginActivity::class.java)
        // Marks the launch as a relogin through the "isRelogin" extra.
        intent.putExtra("isRelogin", true)
        context.startActivity(intent)
    }

}
