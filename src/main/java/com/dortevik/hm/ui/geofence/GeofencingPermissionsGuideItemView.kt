/*
 * Shows one row of the geofencing permission guide. It is a horizontal LinearLayout that inflates
 * its item layout into itself and, when created from XML, sets the row's icon and text from its
 * styled attributes.
 */
package com.dortevik.hm.ui.geofence

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.dortevik.hm.R
import com.dortevik.hm.databinding.ViewPermissionActionItemBinding

internal class GeofencingPermissionsGuideItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var binding: ViewPermissionActionItemBinding

    init {
        orientation = HORIZONTAL
        binding = ViewPermissionActionItemBinding.inflate(LayoutInflater.from(context), this, true)
        attrs?.apply {
            applyAttributes(context, attrs)
        }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        // Both default style arguments are 0, so values come only from the XML attributes and the
        // theme.
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.GeofencingPermissionsGuideItemView,
                0, 0
        )
        try {

            // index 0: icon resource, index 1: description text
            typedArray.getResourceId(0, 0).let { iconResourceId ->
                binding.imageView.setImageResource(iconResourceId)
            }

            // An unset text attribute gives null, which leaves the text view empty.
            typedArray.getText(1).let { text ->
                binding.textView.text = text
            }

        } finally {
            // Recycling in finally returns the TypedArray even if one of the setters throws.
            typedArray.recycle()
        }
    }
}
