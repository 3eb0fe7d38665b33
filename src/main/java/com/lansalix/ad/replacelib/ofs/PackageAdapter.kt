package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansalix.ad.R
import com.lansalix.ad.bean.response.HomeRedPackageBean

/**
 * Cards of the more-ads grid: the ad's icon, name and reward; a tap goes to listener.
 */
class PackageAdapter(
    private val context: Context,
    private val list: MutableList<HomeRedPackageBean.DataBean>
) : RecyclerView.Adapter<PackageAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, bean: HomeRedPackageBean.DataBean)
    }

    var listener: OnItemClickListener? = null

    class Holder(itemView: View, val icon: ImageView, val name: TextView, val reward: TextView) :
        RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val card = LayoutInflater.from(context).inflate(R.layout.xzvoice_item_package, parent, false)
        /**
         * The card's views are looked up once per holder, not on every bind.
         */
        return Holder(card, card.findViewById(R.id.iv_package_icon), card.findViewById(R.id.tv_package_name), card.findViewById(R.id.tv_package_reward))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.name.text = bean.adName
        // A null reward shows as empty, so a recycled card never keeps the previous reward.
        holder.reward.text = bean.reward ?: ""
        // Loading into a recycled view replaces its earlier Glide request, so an old icon cannot
        // land late.
        Glide.with(context).load(bean.iconUrl).into(holder.icon)
        holder.itemView.setOnClickListener {
            // The position is read at click time because items may have moved since binding. It is
            // NO_POSITION while the item is removed or waiting for layout.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onItemClick(index, list[index])
        }
    }

    override fun getItemCount(): Int = list.size
}
