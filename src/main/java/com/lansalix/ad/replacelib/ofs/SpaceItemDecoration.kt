package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing around the grid's items (half the space on each side of an item).
 */
class SpaceItemDecoration(private val context: Context, private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer halving: space 9 gives 4 per side, 8 between neighbours and 4 at the edges.
        val half = space / 2
        outRect.set(half, half, half, half)
    }
}
