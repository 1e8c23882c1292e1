package com.zallalor.jalaunapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.jalaunapp.R
import com.zallalor.jalaunapp.databinding.ItemNewsListBinding
import com.zallalor.jalaunapp.loadImage
import com.zallalor.jalaunapp.models.News
import com.zallalor.jalaunapp.utils.Utils

/**
 * Lists news with the time since each was posted and its first picture, if it has one.
 */
class NewsAdapter :
    RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    var items: ArrayList<News>? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding: ItemNewsListBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_news_list, parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = items!![position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun updateData(items: ArrayList<News>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun addData(items: ArrayList<News>) {
        // Appends to the list given to updateData; calling this before updateData throws on the
        // null list.
        this.items!!.addAll(items)
        notifyDataSetChanged()
    }

    class ViewHolder(var binding: ItemNewsListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: News) {

            binding.news = item
            binding.executePendingBindings()

            // A news item whose server time has not arrived yet shows no time.
            binding.tvTime.text = item.createdAt?.let { Utils.dateToPastTenseString(it) }
            // Pictures are stored as newsMedia/<news id>/<media name>; only the first is shown.
            if (item.media.isNotEmpty()) {
                binding.ivNewsMedia.visibility = View.VISIBLE
                loadImage("newsMedia/${item.id}/${item.media[0]}", binding.ivNewsMedia)
            } else {
                binding.ivNewsMedia.visibility = View.GONE
            }
        }
    }
}
