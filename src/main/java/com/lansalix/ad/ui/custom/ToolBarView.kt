/*
 * Spacer view whose height is the system status bar height, read from the platform dimen resource,
 * and whose width is the size the parent passes.
 */
package com.lansalix.ad.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 高度与状态栏一致的占位view
 */
class ToolBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec size is used whatever the mode, so an UNSPECIFIED width comes out as whatever
        // size that spec carries.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 取系统状态栏高度，取不到时为0
        val identifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        setMeasuredDimension(widthSize, if (identifier > 0) context.resources.getDimensionPixelSize(identifier) else 0)
    }
}
