package com.lansalix.ad.replacelib.ofs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansalix.ad.R
import com.lansalix.ad.bean.AppPermission

/**
 * Rows of the permission page: each permission's name and what it is for.
 */
class PermissionAdapter(private val list: MutableList<AppPermission>) : RecyclerView.Adapter<PermissionAdapter.Holder>() {

    class Holder(itemView: View, val name: TextView, val desc: TextView) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * Inflated with the parent's context. This adapter is given no context of its own.
         */
        val row = LayoutInflater.from(parent.context).inflate(R.layout.xzvoice_item_permission, parent, false)
        return Holder(row, row.findViewById(R.id.tv_permission_name), row.findViewById(R.id.tv_permission_desc))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        // Null texts are shown as empty, so recycled rows never keep old text.
        holder.name.text = item.name ?: ""
        holder.desc.text = item.desc ?: ""
    }

    override fun getItemCount(): Int = list.size
}
