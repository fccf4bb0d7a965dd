/*
 * Binds the transactions of a student-fees response into shared transaction rows and reports taps
 * to the given listener by position.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction
import com.talnenia.connect.admin.utility.EventListeners

/** Fees students paid; a row tells the listener its position. */
class FeeTransactionAdapter(
    private val context: Context,
    private val resp: RespStudentFeesTransaction,
    private val listener: EventListeners
) : RecyclerView.Adapter<TransactionRowHolder>() {

    /**
     * A null transactions list gives no rows.
     */
    private val list = resp.transactions ?: emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TransactionRowHolder(parent)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TransactionRowHolder, position: Int) {
        val item = list[position]
        holder.bind(position, item.userName, item.title, item.amount, item.created_at)
        // Reports the holder's position at tap time rather than the bound one, so a shifted row
        // still maps to its current index.
        holder.itemView.setOnClickListener { listener.click(holder.adapterPosition) }
    }
}
