/*
 * Binds student purchase history into rows built by TransactionRowHolder, which the other revenue
 * adapters reuse as well. A tap on the row goes to the listener with the row's position. A tap on
 * the product line starts ProductRevenueActivity with that purchase's productId. The holder
 * colours each row's initials by position, cycling through four colour pairs.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.ProductRevenueActivity
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

/** Students' purchases; a row tells the listener its position, its product opens that product's revenue. */
class RecentTransactionAdpater(
    private val context: Context,
    private val list: List<RespFetchStudentTransactionHistory.StudentHistory?>,
    private val listener: EventListeners
) : RecyclerView.Adapter<TransactionRowHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TransactionRowHolder(parent)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: TransactionRowHolder, position: Int) {
        val item = list[position]
        // A null entry still binds, showing blank texts and a zero amount.
        holder.bind(position, item?.name, item?.title, item?.amount, item?.date)
        holder.itemView.setOnClickListener { listener.click(holder.adapterPosition) }
        // Giving the product line its own click listener makes it take the taps that land on it,
        // so those never reach the row listener. When there is no productId, the tap does nothing.
        holder.itemView.findViewById<View>(R.id.tvProductName).setOnClickListener {
            item?.productId?.let { context.startActivity(Intent(context, ProductRevenueActivity::class.java).putExtra("productId", it)) }
        }
    }
}

/** A row of item_recent_transaction: initials coloured by position, name, detail, amount and date. */
class TransactionRowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recent_transaction, parent, false)) {

    /**
     * bgColors and letterColors are read at the same index, position % 4, so both must keep four
     * entries in matching order. Position 5, for example, uses the second drawable with the second
     * text colour.
     */
    private val bgColors = listOf(R.drawable.admin_red_circle_bg, R.drawable.admin_blue_circle_bg, R.drawable.admin_green_circle_bg, R.drawable.admin_yellow_circle_bg)
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    fun bind(position: Int, name: String?, detail: String?, amount: Double?, date: String?) {
        val initials = itemView.findViewById<TextView>(R.id.tvStudentInitials)
        initials.text = TextUtils.getInitials(name ?: "")
        initials.setTextColor(Color.parseColor(letterColors[position % 4]))
        initials.background = ContextCompat.getDrawable(itemView.context, bgColors[position % 4])
        itemView.findViewById<TextView>(R.id.tvStudentName).text = name ?: ""
        itemView.findViewById<TextView>(R.id.tvProductName).text = detail ?: ""
        // A missing amount is formatted as 0.0, and a missing date leaves the field empty rather
        // than passing null to getDate.
        itemView.findViewById<TextView>(R.id.tvTransactionAmount).text = TextUtils.getIndianCurrencyFormat(amount ?: 0.0)
        itemView.findViewById<TextView>(R.id.tvPaymentDate).text = date?.let { TimeUtility.getDate(it) } ?: ""
    }
}
