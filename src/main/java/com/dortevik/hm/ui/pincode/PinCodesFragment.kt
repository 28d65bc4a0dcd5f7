/*
 * List screen of saved PIN entries, used as a home section. The view model is made in onCreate,
 * and onStart asks it for the list again each time. A successful response replaces the adapter's
 * items and redraws every row; a failure shows an error dialog. Tapping a row opens
 * PinCodeEditActivity with that item under "extra_pin_data". The add button and the add menu item
 * both open it with an empty bundle, which means add mode. The toolbar is set up on each resume
 * through the host activity.
 */
package com.dortevik.hm.ui.pincode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.interfaces.IPinCodeManager
import com.dortevik.hm.core.managers.ServiceManager
import com.dortevik.hm.core.models.PinItem
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.MaterialDialogFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.factories.HomeFragmentFactory
import com.dortevik.hm.ui.home.HomeFragment
import com.dortevik.hm.utils.lazyNone
import com.dortevik.hm.utils.observeResponse
import com.dortevik.hm2.core.entity.HSResponse

open class PinCodesFragment : BaseFragment(), HomeFragment {
    private lateinit var recyclerView: RecyclerView;
    private lateinit var layoutManager: RecyclerView.LayoutManager;
    private lateinit var adapter: PinCodesAdapter;

    private lateinit var viewModel: PinCodesViewModel;

    /**
     * Same lazy manager and interactor pattern as the edit screen's factory. create always returns
     * PinCodesViewModel through an unchecked cast.
     */
    private class PinCodesViewModelFactory : ViewModelProvider.Factory {
        private val manager: IPinCodeManager by lazyNone {
            ServiceManager.getInstance().getManager("pincode") as IPinCodeManager
        }

        private val interactor: PinCodeInteractor by lazyNone {
            PinCodeInteractor(manager)
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PinCodesViewModel(interactor) as T
        }
    }

    /**
     * The empty Bundle carries no "extra_pin_data", so the edit screen starts in add mode.
     */
    private fun openEditPin() {
        PinCodeEditActivity.start(requireContext(), Bundle())
    }

    private fun onAddClick(view: View) {
        openEditPin();
    }

    /**
     * On Success the data is cast unchecked to List<PinItem>, and notifyDataSetChanged redraws all
     * rows. Loading and any other state are ignored, so this screen shows no progress indicator.
     */
    private fun onPinsResponse(resource: HSResponse<*>) {
        when (resource) {
            is HSResponse.Success<*> -> {
                this.adapter.setItems(resource.data as List<PinItem>)
                this.adapter.notifyDataSetChanged();
            }
            is HSResponse.Failure -> {
                val error = resource.error.msg;
                if (error.isNotEmpty()) {
                    showError(error);
                }
            }
            else -> {
            }
        }
    }

    private fun showError(text: String) {
        MaterialDialogFragment.createDialogWithListener(
            getString(R.string.error_dlg_title_error),
            text,
            null,
            getString(R.string.ok),
            null
        ).showDialog(childFragmentManager)
    }

    /**
     * The title is the factory's pinCodesTag constant, not a localized string.
     */
    override fun getTitle(): String {
        return HomeFragmentFactory.pinCodesTag;
    }

    override fun isReady(): Boolean
        = true

    /**
     * Open so subclasses can set up the toolbar differently. The cast throws ClassCastException
     * unless the host activity implements ToolbarHolder.
     */
    protected open fun setupToolbar() {
        val toolbarHolder = activity as ToolbarHolder
        val actionBar = toolbarHolder.supportActionBar
        actionBar.setTitle(R.string.more_pin_codes)
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this, PinCodesViewModelFactory()).
        get(PinCodesViewModel::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.add_menu, menu)
    }

    /**
     * A new layout manager and adapter are made each time the view is created. The row click
     * passes the item under "extra_pin_data", the same key PinCodeEditActivity reads.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pin_codes, container, false)
        this.layoutManager = LinearLayoutManager(context)
        this.adapter = PinCodesAdapter();
        this.adapter.setItemClickListener(object : PinCodesAdapter.ItemClickListener {
            override fun onItemClick(value: PinItem) {
                val bundle = Bundle()
                bundle.putParcelable("extra_pin_data", value)
                PinCodeEditActivity.start(requireContext(), bundle)
            }
        })

        this.recyclerView = view.findViewById<RecyclerView>(R.id.rv_pin_codes).apply {
            // Tells RecyclerView that its own size does not change with adapter contents.
            setHasFixedSize(true)
            layoutManager = this@PinCodesFragment.layoutManager
            adapter = this@PinCodesFragment.adapter
            addItemDecoration(
                DividerItemDecoration(
                    this.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        view.findViewById<Button>(R.id.btn_add).setOnClickListener { view: View ->
            onAddClick(view)
        }
        return view
    }

    /**
     * The add menu item takes the same path as the add button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            openEditPin()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * getPinCodes is called on every start, so the list reloads after returning from the edit
     * screen.
     */
    override fun onStart() {
        super.onStart()
        observeResponse(viewModel.getPinCodes(), this, ::onPinsResponse);
    }

    /**
     * Runs on every resume, so the title and up arrow are reapplied each time the fragment returns
     * to the front.
     */
    override fun onResume() {
        super.onResume()
        setupToolbar()
    }
}
