/*
 * Binds each FilesItem to a row showing its name. Taps on the row and on its download icon go to
 * the listener as adapter positions, and the listener looks up the item itself.
 */
package com.talnenia.connect.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.model.content.FilesItem

/** A folder's files or sub-folders by name; a tap opens the row, its icon downloads it. */
class MyContentFilesAdapter(
    private val context: Context,
    private val list: ArrayList<FilesItem>,
    private val listener: MyContentFilesActivity.ContentInterface
) : RecyclerView.Adapter<MyContentFilesAdapter.ViewHolder>() {

    /**
     * Holds the row's views, so binding does not search the layout each time.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContentName: TextView = view.findViewById(R.id.tvContentName)
        val ivContentDownload: View = view.findViewById(R.id.ivContentDownload)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_content_file, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvContentName.text = list[position].name
        // The position is read at tap time rather than captured at bind time, so a row that moved
        // reports where it is now. During a layout change the value can be NO_POSITION.
        holder.itemView.setOnClickListener { listener.open(holder.adapterPosition) }
        holder.ivContentDownload.setOnClickListener { listener.download(holder.adapterPosition) }
    }

    override fun getItemCount() = list.size
}
