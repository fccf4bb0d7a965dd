/*
 * Binds a nullable list of latest fee transactions into rows that show a name, an initials badge,
 * a date and an amount, and passes row taps to an EventListeners callback. Badge colors come from
 * two parallel lists chosen by row position.
 */
package com.talnenia.connect.admin.views.feedashboard.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.degust.connect.R
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import kotlinx.android.synthetic.main.item_recent_transactions.view.*

class LatestTransactionsAdapter(
    private val mContext: Context,
    private val list: List<RespFetchFeeTransactions.LatestTransaction>?,
    private val mListener: EventListeners
) :
    RecyclerView.Adapter<LatestTransactionsAdapter.FeeVH>() {

    // Backgrounds and letter colors pair by index, and both are read with position % 4, so each
    // list must keep at least four entries in matching order.
    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    private val letterColors = listOf(
        "#991938",
        "#1C3385",
        "#084307",
        "#875100"
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeeVH =
        FeeVH(
            LayoutInflater.from(mContext).inflate(R.layout.item_recent_transactions, parent, false)
        )

    override fun onBindViewHolder(holder: FeeVH, position: Int) {
        // The list is non-null here whenever rows exist, since getItemCount returns 0 for a null
        // list.
        holder.bindData(list?.get(position), position)
    }

    override fun getItemCount(): Int = list?.size ?: 0

    inner class FeeVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(transaction: RespFetchFeeTransactions.LatestTransaction?, position: Int) {
            itemView.tvStudentName.text = transaction?.userName
            // A null userName reaches getInitials as an empty string rather than null.
            itemView.tvStudentInitials.text = TextUtils.getInitials(transaction?.userName ?: "")
            // Colors repeat every four rows: position 5 gives index 1, the blue background with
            // #1C3385 letters.
            itemView.tvStudentInitials.setTextColor(Color.parseColor(letterColors[position % 4]))
            itemView.tvStudentInitials.background = mContext.resources.getDrawable(bgColors[position % 4])
            // A missing created_at leaves the date blank.
            itemView.tvPaymentDate.text = transaction?.created_at?.let { TimeUtility.getDate(it) } ?: ""
            // A null amount is formatted as 0.0.
            itemView.tvAmount.text = TextUtils.getIndianCurrencyFormat(transaction?.amount ?: 0.0)
            itemView.clTransaction.setOnClickListener {
                // Reports the position captured when the row was bound, not an adapter position
                // read at tap time.
                mListener.click(position)
            }
        }
    }
}
