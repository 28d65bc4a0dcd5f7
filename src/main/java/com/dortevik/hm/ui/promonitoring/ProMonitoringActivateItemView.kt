/*
 * Provides a horizontal row view that inflates its layout binding into itself and fills the icon,
 * title and details from XML attributes.
 */
package com.dortevik.hm.ui.promonitoring

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dortevik.hm.R
import com.dortevik.hm.databinding.ViewProMonitoringActivateActionItemBinding

class ProMonitoringActivateItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewProMonitoringActivateActionItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        orientation = HORIZONTAL
        // Attributes are applied only when the view is inflated with an attribute set, so a view
        // built in code keeps the layout's own contents.
        attrs?.let { applyAttributes(context, it) }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        // Values are read by raw styleable index. A missing icon gives resource id 0, and missing
        // text gives null. The recycle call in finally releases the array even if a setter throws.
        val ta: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ProMonitoringActivateItemView, 0, 0)
        try {
            binding.imageView.setImageResource(ta.getResourceId(1, 0))
            binding.titleTextView.text = ta.getText(2)
            binding.detailsTextView.text = ta.getText(0)
        } finally {
            ta.recycle()
        }
    }
}
