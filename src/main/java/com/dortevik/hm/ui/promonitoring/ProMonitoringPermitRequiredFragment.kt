/*
 * Shows a screen saying a permit is required. On each resume it takes over the host activity's
 * toolbar and shared bottom bar, so that a single secondary button lets the user go on to
 * activation. The host must implement ToolbarHolder, BottomBarHolder and ActivationScreen, because
 * it is cast to each without a check.
 */
package com.dortevik.hm.ui.promonitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.hm.R
import com.dortevik.hm.ui.common.BaseFragment
import com.dortevik.hm.ui.common.ToolbarHolder
import com.dortevik.hm.ui.home.ToolbarFragment

class ProMonitoringPermitRequiredFragment : BaseFragment(), ToolbarFragment {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pro_monitor_permit_required, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Applied in onResume, so the shared toolbar and bar are set again each time this screen
        // returns to the foreground.
        val toolbarHolder = activity as ToolbarHolder
        with(toolbarHolder.supportActionBar) {
            setTitle(R.string.pro_monitor_permit_required)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
            setDisplayHomeAsUpEnabled(true)
        }
        val bottomBarHolder = activity as BottomBarHolder
        with(bottomBarHolder) {
            barView.visibility = View.VISIBLE
            // Only the secondary button stays visible, and its click listener is replaced on every
            // resume.
            cancelButton.apply {
                visibility = View.GONE
            }
            confirmButton.apply {
                visibility = View.GONE
            }
            secondaryButton.apply {
                visibility = View.VISIBLE
                setText(R.string.pro_monitor_permit_required_thanks)
                setOnClickListener { onContinueClicked(it) }
            }
        }
    }

    private fun onContinueClicked(view: View) {
        // Hands control to the host activity; the clicked view is not used.
        val activationScreen = activity as ActivationScreen
        activationScreen.onActivate()
    }
}
