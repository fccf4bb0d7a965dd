/*
 * Binds each string of the caller's list to an item_batch_tag row with a remove icon. The list is
 * held by reference, so each removal also changes the list of whoever passed it in.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.admin.utility.EventListeners

/**
 * Batch names as removable tags. Removing one takes it out of the given list and then tells the
 * listener its former position.
 */
class BatchesTagAdapter(
    private val list: ArrayList<String>,
    private val context: Context,
    private val listener: EventListeners
) : RecyclerView.Adapter<BatchesTagAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTagName: TextView = view.findViewById(R.id.tvTagName)
        val ivRemoveTag: ImageView = view.findViewById(R.id.ivRemoveTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_batch_tag, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTagName.text = list[position]
        holder.ivRemoveTag.setOnClickListener {
            // The position is read when the tap happens, not when the row was bound, because
            // earlier removals shift later rows. NO_POSITION means the row is already leaving, so
            // the tap is ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                list.removeAt(pos)
                notifyItemRemoved(pos)
                // Called only after the list has shrunk. For example, removing the second of three
                // tags calls click(1) with two names left.
                listener.click(pos)
            }
        }
    }

    override fun getItemCount() = list.size
}
