package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Poster pages of the reading screen: one full-page image per URL.
 */
class PosterAdapter(private val context: Context, private val list: MutableList<String>) :
    RecyclerView.Adapter<PosterAdapter.PosterHolder>() {

    class PosterHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterHolder {
        val imageView = ImageView(context)
        // ViewPager2 pages must fill the pager.
        imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        /**
         * Fills the page and crops the edges of images with another aspect ratio.
         */
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return PosterHolder(imageView)
    }

    override fun onBindViewHolder(holder: PosterHolder, position: Int) {
        // Loading into a recycled view replaces its earlier request, so a stale poster is not
        // shown.
        Glide.with(context).load(list[position]).into(holder.imageView)
    }

    override fun getItemCount(): Int = list.size
}
