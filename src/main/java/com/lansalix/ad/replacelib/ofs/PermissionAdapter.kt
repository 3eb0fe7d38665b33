package com.lansalix.ad.replacelib.ofs

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansalix.ad.bean.AppPermission

/**
 * Rows of the permission page: each permission's name and what it is for.
 */
class PermissionAdapter(private val list: MutableList<AppPermission>) : RecyclerView.Adapter<PermissionAdapter.Holder>() {

    class Holder(itemView: LinearLayout, val name: TextView, val desc: TextView) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = TextView(context).apply {
            setTextColor(Color.parseColor("#222222"))
            textSize = 15f
        }
        val desc = TextView(context).apply {
            setTextColor(Color.parseColor("#666666"))
            textSize = 13f
        }
        row.addView(name)
        row.addView(desc)
        return Holder(row, name, desc)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.name.text = item.name ?: ""
        holder.desc.text = item.desc ?: ""
    }

    override fun getItemCount(): Int = list.size
}
