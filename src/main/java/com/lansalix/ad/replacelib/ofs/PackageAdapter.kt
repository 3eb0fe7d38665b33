package com.lansalix.ad.replacelib.ofs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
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
        val density = context.resources.displayMetrics.density
        val pad = (10 * density).toInt()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * density
            }
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val size = (56 * density).toInt()
        val icon = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val name = TextView(context).apply {
            setTextColor(Color.parseColor("#222222"))
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(0, pad / 2, 0, 0)
        }
        val reward = TextView(context).apply {
            setTextColor(Color.parseColor("#E8453C"))
            textSize = 12f
            gravity = Gravity.CENTER
        }
        card.addView(icon)
        card.addView(name)
        card.addView(reward)
        return Holder(card, icon, name, reward)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.name.text = bean.adName
        holder.reward.text = bean.reward ?: ""
        Glide.with(context).load(bean.iconUrl).into(holder.icon)
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) listener?.onItemClick(index, list[index])
        }
    }

    override fun getItemCount(): Int = list.size
}
