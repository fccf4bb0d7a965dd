package com.talnenia.connect.ui.parent.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.data.model.user.Batche

/** The student's batches to sort doubts by, the current one checked; a tap reports its batch. */
class BatchAdapter(
    private val list: List<Batche>,
    private val context: Context,
    private var currentBatch: String?,
    private val listener: (Batche) -> Unit
) : RecyclerView.Adapter<BatchAdapter.ViewHolder>() {

    class ViewHolder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doubt_batch, parent, false) as RadioButton)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val batch = list[position]
        holder.button.text = batch.name
        holder.button.isChecked = batch.name == currentBatch
        holder.button.setOnClickListener { listener(batch) }
    }

    /** Checks the picked batch in place of the current one. */
    fun sortDoubt(batch: Batche) {
        currentBatch = batch.name
        notifyDataSetChanged()
    }
}
