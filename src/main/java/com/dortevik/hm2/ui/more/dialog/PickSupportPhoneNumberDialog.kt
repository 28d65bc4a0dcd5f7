/*
 * Shows a dialog that lists support phone numbers and opens the dialer for the one the user taps.
 * onCreateDialog inflates the layout, stores it in contentView through unbindView, and builds an
 * AlertDialog around it. onCreateView then wires that same view to the view model and returns it.
 * The numbers stream fills the list adapter, a tapped item passes its position to selectNumber,
 * and each selectedName value is dialed. Numbers are requested with loadNumbers only after the
 * observers are attached.
 */
package com.dortevik.hm2.ui.more.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dortevik.hm.R
import com.dortevik.hm.utils.observe
import com.dortevik.hm2.ui.common.BaseFragmentDialog
import com.dortevik.hm2.ui.more.viewmodel.PickSupportPhoneNumberViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PickSupportPhoneNumberDialog : BaseFragmentDialog<PickSupportPhoneNumberViewModel>() {

    /**
     * Set only by unbindView, and shared by onCreateDialog, which puts it in the dialog, and
     * onCreateView, which wires and returns it.
     */
    var contentView: View? = null
        private set

    override fun getDescription(): String = ""

    override fun getViewModel(): PickSupportPhoneNumberViewModel =
        (this as androidx.fragment.app.Fragment).getViewModel<PickSupportPhoneNumberViewModel>()

    override fun getTitle(): String =
        getString(R.string.more_help_choose_ooma_number_title)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity as FragmentActivity
        val view = activity.layoutInflater.inflate(R.layout.dialog_choose_ooma_number, null).also {
            unbindView(it)
        }

        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setNegativeButton(viewModel.cancelText) { _: DialogInterface?, _: Int ->
                viewModel.showPhoneNumberPicker()
            }
            .setView(contentView)
            .create()
    }

    override fun unbindView(view: View?) {
        contentView = view
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If contentView is still null here, no observers or click listener are attached and null
        // is returned.
        contentView?.let { view ->
            val listView: ListView = view.findViewById(R.id.support_numbers_list_view)!!
            observe(viewModel.numbers, viewLifecycleOwner) { numbers ->
                context?.let { nonNullContext ->
                    listView.adapter =
                        ArrayAdapter(nonNullContext, android.R.layout.simple_list_item_1, numbers)
                }
            }

            observe(viewModel.selectedName, viewLifecycleOwner) { number ->
                Intent(Intent.ACTION_DIAL).apply {
                    // A value of 555 gives tel:555; ACTION_DIAL opens the dialer with the number
                    // filled in but does not place the call.
                    data = Uri.parse("tel:$number")
                }.let { intent -> startActivity(intent) }
            }

            observe(viewModel.dialogVisible, viewLifecycleOwner) { visible ->
                if (visible) dialog?.dismiss()
            }

            viewModel.loadNumbers()

            listView.setOnItemClickListener { _, _, position, _ ->
                viewModel.selectNumber(position)
            }
        }

        return contentView
    }

    companion object {
        fun newInstance(): PickSupportPhoneNumberDialog {
            return PickSupportPhoneNumberDialog()
        }
    }
}
