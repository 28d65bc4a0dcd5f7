/*
 * Shows a success screen. On each resume it sets the host activity's toolbar and shared bottom bar
 * so that only a done button remains. Tapping it logs a button_click analytics event through the
 * injected view model, then asks the host activity to activate. The host must implement
 * ToolbarHolder, BottomBarHolder and ActivationScreen, because each cast is unchecked.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.hm.R
import com.dortevik.hm.core.analytics.firebase.FirebaseEvent
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProMonitoringSuccessFragment : BaseFragment(), ToolbarFragment {

    /**
     * Supplied by Koin's viewModel delegate; it is created on first access, which here is the done
     * click.
     */
    val viewModel: ProMonitoringSuccessViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pro_monitor_success, container, false)
    }

    override fun onResume() {
        super.onResume()
        // These casts throw ClassCastException if the host does not implement the expected
        // interface.
        val toolbarHolder = activity as ToolbarHolder
        with(toolbarHolder.supportActionBar) {
            setTitle(R.string.pro_monitor_success)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }

        val bottomBarHolder = activity as BottomBarHolder
        with(bottomBarHolder) {
            barView.visibility = View.VISIBLE
            // Cancel and confirm are hidden, and the secondary button gets the done label and a
            // fresh listener on each resume.
            cancelButton.apply {
                visibility = View.GONE
            }
            confirmButton.apply {
                visibility = View.GONE
            }
            secondaryButton.apply {
                visibility = View.VISIBLE
                setText(R.string.done)
                setOnClickListener { onDoneClicked(it) }
            }
        }
    }

    private fun onDoneClicked(view: View) {
        // Logs a button_click event labelled done for the pro_monitoring_success screen before
        // handing control to the host activity.
        viewModel.logEvent(FirebaseEvent("button_click", Bundle().apply {
            putString("button_label", "done")
            putString("screen_label", "pro_monitoring_success")
        }))
        val activationScreen = activity as ActivationScreen
        activationScreen.onActivate()
    }
}
