/*
 * Binds a product's inventory entries into shared transaction rows, with the units column written
 * as a quantity phrase; these rows take no taps.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo

/** Each purchase of a product: buyer, units, amount and date. */
class RevenueProductInfoAdapter(
    private val list: List<RespRevenueProductInfo.Inventory>,
    private val context: Context
) : RecyclerView.Adapter<TransactionRowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TransactionRowHolder(parent)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TransactionRowHolder, position: Int) {
        val item = list[position]
        // A null quantity counts as 0, both for picking the plural form and for the number shown.
        // For example, a quantity of 3 picks the plural form and shows 3.
        val units = context.resources.getQuantityString(R.plurals.revenue_units, item.quantity ?: 0, item.quantity ?: 0)
        holder.bind(position, item.name, units, item.amount, item.date)
    }
}
