/*
 * Shows a bottom sheet that asks the user to upgrade, sized to 92% of the screen height and held
 * expanded. Clicks go to a Koin-provided view model. Three of its streams, observed for the view's
 * lifetime, decide whether the sheet can be closed, open the upgrade URL, and dismiss the dialog.
 * The view binding exists only from onCreateView until onDestroyView.
 */
package com.dortevik.hm.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dortevik.hm.R
import com.dortevik.hm.databinding.BottomSheetDarwinUpgradeRequiredBinding
import com.dortevik.hm.utils.SystemUtils
import com.dortevik.hm.utils.observeNonNull
import com.dortevik.hm.utils.setVisible

import org.koin.androidx.viewmodel.ext.android.viewModel

class DarwinUpgradeRequiredDialog : BottomSheetDialogFragment() {

    companion object {

        @JvmStatic
        fun createInstance(): DarwinUpgradeRequiredDialog {
            return DarwinUpgradeRequiredDialog()
        }
    }

    /**
     * Reading this outside that window throws. The observers are tied to viewLifecycleOwner, so
     * their callbacks, which use binding, stop before it is cleared.
     */
    private val binding get() = _binding!!
    private var _binding: BottomSheetDarwinUpgradeRequiredBinding? = null

    private val viewModel: DarwinUpgradeRequiredDialogViewModel by viewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Sheet setup runs from the show listener, once the dialog's views, including the
            // sheet container, exist.
            setOnShowListener { dialog ->
                setupBottomSheet(dialog)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.upgrade_required_close_button_frame_layout).setOnClickListener(this::onCloseClicked)
        view.findViewById<View>(R.id.upgrade_required_upgrade_button).setOnClickListener(this::onUpgradeClicked)
        viewModel.getDeadlinePassed().observeNonNull(viewLifecycleOwner, this::applyCloseButtonVisibility)
        viewModel.getUpgradeUrl().observeNonNull(viewLifecycleOwner, this::onUpgradeUrlReceived)
        viewModel.getCloseEvent().observeNonNull(viewLifecycleOwner, this::onDismissRequested)
    }

    /**
     * Clears the background of the root view's parent so that only the inflated layout's own
     * background is visible. The view must already exist at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = BottomSheetDarwinUpgradeRequiredBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Re-checks the deadline on every resume, for example on return from the browser, and logs the
     * showing.
     */
    override fun onResume() {
        super.onResume()
        viewModel.checkUpgradeDeadline()
        viewModel.onScreenShown()
    }

    /**
     * Multiplying before dividing keeps integer precision. For example, a 2340 px screen gives
     * 2340 * 92 / 100 = 2152 px, with the fraction dropped.
     */
    private val dialogHeight: Int
        get() = screenHeight * 92 / 100 // keep dialog height at 92% of the screen height

    /**
     * Reads the display height in pixels through the hosting Activity, so the fragment's context
     * must be that Activity whenever the sheet is sized.
     */
    private val screenHeight: Int
        get() {
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

    private fun setupBottomSheet(dialog: DialogInterface) {
        val bottomSheet =
                (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)

        // snap back to expanded as soon as the user starts dragging the sheet
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Forcing the expanded state as soon as dragging starts keeps the user from
                // pulling the sheet down to collapse or hide it.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Setting the container height first and then the expanded state makes the sheet open at
        // its full dialogHeight.
        val currentLayoutParams = bottomSheet.layoutParams
        currentLayoutParams.height = dialogHeight
        bottomSheet.layoutParams = currentLayoutParams
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Neither click handler dismisses the dialog. Within this class, dismiss is called only from
     * onUpgradeUrlReceived and onDismissRequested, in reaction to the view model's streams.
     */
    private fun onCloseClicked(view: View?) {
        viewModel.onCloseClicked()
    }

    private fun onUpgradeClicked(view: View?) {
        viewModel.onUpgradeClicked()
    }

    /**
     * True shows the close button and lets a back press or an outside tap cancel the sheet. False
     * hides the button and blocks both, so only the view model's streams can end the dialog.
     */
    private fun applyCloseButtonVisibility(visible: Boolean) {
        binding.closeButtonFrameLayout.setVisible(visible)
        isCancelable = visible
    }

    /**
     * Each URL emission opens an ACTION_VIEW intent, which normally goes to the browser; with no
     * app to open it, the dialog just closes.
     */
    private fun onUpgradeUrlReceived(upgradeUrl: String) {
        SystemUtils.startActivitySafely(requireContext(), Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)))
        dismiss()
    }

    private fun onDismissRequested(unit: Unit) {
        dismiss()
    }
}
