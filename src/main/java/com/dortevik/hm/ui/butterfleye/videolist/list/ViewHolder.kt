/*
 * A RecyclerView row that shows one VideoListEntry. The create method inflates the row layout. The
 * bind method fills in the title, subtitle, duration and thumbnail, and makes a row click pass the
 * entry to the listener. The account time zone id is read once for each holder and reused on every
 * bind.
 */
package com.dortevik.hm.ui.butterfleye.videolist.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.hm.R
import com.dortevik.hm.core.models.VideoListEntry
import com.dortevik.hm.databinding.VideoListItemBinding
import com.dortevik.hm.utils.DateUtils
import com.dortevik.hm.utils.TimeZoneUtils
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit

class ViewHolder(view: View,
                 val clickListener: OnVideoItemClickListener) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup, listener: OnVideoItemClickListener): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.video_list_item, parent, false)
            return ViewHolder(view, listener)
        }
    }

    private val timeZone = TimeZoneUtils.getAccountTimeZoneId()
    /**
     * The !! throws if the inflated view has no data binding for this layout.
     */
    private val binding = DataBindingUtil.bind<VideoListItemBinding>(view)!!

    fun bind(item: VideoListEntry) {
        val fullDate = DateUtils.getRelativeDateString(itemView.context, item.timestamp).toString()
        // The part before the first comma is the title; the next part, with the time zone, is the subtitle
        val split = fullDate.split(",").dropLastWhile(String::isEmpty).toTypedArray()
        val titleStr = split[0]
        // For example, "Today, 3:15 PM" splits into "Today" and " 3:15 PM", and substring(1)
        // removes the leading space, giving "3:15 PM" plus the zone. Without a comma the subtitle
        // is empty. Any parts after a second comma are dropped.
        val subtitleStr = if (split.size > 1) split[1].substring(1) + " " + timeZone else ""
        binding.titleView.text = titleStr
        binding.subtitleView.text = subtitleStr
        // mediaDuration is in seconds, so 90 becomes 90000 ms before it is formatted.
        val d = DateUtils.formatDuration(TimeUnit.SECONDS.toMillis(item.mediaDuration.toLong()))
        binding.durationView.text = d
        Picasso.get().load(item.thumbnailUrl).into(binding.thumbnailView)
        // The listener is set again on every bind, so a recycled row reports the entry it shows
        // now.
        itemView.setOnClickListener {
            clickListener.onItemClick(item)
        }
    }
}
