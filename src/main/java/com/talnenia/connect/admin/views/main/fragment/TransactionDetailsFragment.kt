/*
 * Shows a single revenue transaction in a rounded bottom sheet. The transaction and its list
 * position travel in the arguments bundle. onViewCreated copies the name, initials, date, amount
 * and product title into the layout. The position selects one of four background and letter-colour
 * pairs, so the avatar colours repeat every four items.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import kotlinx.android.synthetic.main.fragment_bottom_sheet_transaction.*

class TransactionDetailsFragment() :
    RoundedBottomSheetDialogFragment() {
    // Both values are stored in the arguments bundle so they survive recreation through the no-arg
    // constructor. The transaction therefore has to be Serializable.
    constructor(transaction: RespRevenueTop.Transaction, position: Int) : this() { arguments = Bundle().apply { putSerializable("transaction", transaction); putInt("position", position) } }
    // The transaction is read and cast from the bundle on every access, and the cast throws if the
    // key is missing.
    private val transaction: RespRevenueTop.Transaction get() = requireArguments().getSerializable("transaction") as RespRevenueTop.Transaction
    private val position: Int get() = requireArguments().getInt("position")

    private val bgColors = listOf(
        R.drawable.admin_red_circle_bg,
        R.drawable.admin_blue_circle_bg,
        R.drawable.admin_green_circle_bg,
        R.drawable.admin_yellow_circle_bg
    )
    // This list is index-aligned with bgColors: entry i of each list forms one colour pair.
    private val letterColors = listOf("#991938", "#1C3385", "#084307", "#875100")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvStudentName.text = transaction.name
        tvStudentInitials.text = TextUtils.getInitials(transaction.name ?: "")
        // position % 4 cycles through the pairs. For example, position 5 gives index 1, which
        // selects the blue background and the second letter colour.
        tvStudentInitials.setTextColor(Color.parseColor(letterColors[position % 4]))
        tvStudentInitials.background = ContextCompat.getDrawable(requireContext(), bgColors[position % 4])
        // A missing date falls back to a fixed timestamp string, so getDate always receives a
        // value.
        tvPaymentDate.text = TimeUtility.getDate(transaction.date ?: "2020-10-21T11:07:21.937Z")
        // A null amount is formatted as 0.0 rather than left blank.
        tvTransactionAmount.text = TextUtils.getIndianCurrencyFormat(transaction.amount ?: 0.0)
        tvProductName.text = transaction.title ?: ""

    }

}
