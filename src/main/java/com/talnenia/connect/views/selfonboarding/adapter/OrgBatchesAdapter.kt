/*
 * Shows batch items as cards, each with a radio button, and marks selection from each item's
 * isSelected flag. Binding sets the card stroke and the radio state from that flag, and a tap on a
 * card sends the row position to OrgBatchesActivity.eventListeners. changeSelection moves the mark
 * from one row to another by rewriting both flags and redrawing only those two rows.
 */
package com.talnenia.connect.views.selfonboarding.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.talnenia.connect.model.selfonboarding.BatchesItem
import com.talnenia.connect.views.selfonboarding.OrgBatchesActivity

class OrgBatchesAdapter(
    val context: Context,
    val list: MutableList<BatchesItem>
) : RecyclerView.Adapter<OrgBatchesAdapter.ViewHolder>()
{


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = LayoutInflater.from(context).inflate(R.layout.org_batches_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val item = list[position]
        holder.batchTV.text = item.name
        holder.orgTV.text = item.orgName
        // The radio button ignores taps, so every tap reaches the card listener and the checked
        // state always comes from the item's flag.
        holder.batchRB.isClickable = false
        // A null isSelected counts as unselected, for the stroke here and for the radio state on
        // the next line.
        holder.containerMCV.strokeColor = if(item.isSelected == true) Color.parseColor("#0088FF") else Color.parseColor("#DFDFDF")
        holder.batchRB.isChecked = item.isSelected ?: false
        // The position is captured when the row is bound, so the listener reports the index that
        // was bound to this row.
        holder.containerMCV.setOnClickListener {
            OrgBatchesActivity.eventListeners.click(position)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val batchTV: TextView = itemView.findViewById(R.id.tvBatch)
        val orgTV: TextView = itemView.findViewById(R.id.tvOrg)
        val containerMCV: MaterialCardView = itemView.findViewById(R.id.mcvContainer)
        val batchRB: MaterialRadioButton = itemView.findViewById(R.id.rbBatch)

    }

    /**
     * Both indices must be valid in list; when prevPos equals currPos the row stays selected,
     * because the true assignment runs second.
     */
    fun changeSelection(prevPos: Int, currPos: Int)
    {
        list[prevPos].isSelected = false
        list[currPos].isSelected = true

        notifyItemChanged(prevPos)
        notifyItemChanged(currPos)
    }


}
