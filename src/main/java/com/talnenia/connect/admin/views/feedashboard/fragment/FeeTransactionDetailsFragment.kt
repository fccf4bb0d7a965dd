/*
 * Shows one fee transaction in a rounded bottom sheet, with the same initials badge colors as the
 * list row at the same position. The transaction and position are carried in the arguments bundle.
 * The views are filled in onViewCreated, after the layout is inflated.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_bottom_sheet_transaction.*

class FeeTransactionDetailsFragment() : RoundedBottomSheetDialogFragment() {
    // Stores the values in arguments rather than fields, so they survive when the system recreates
    // the fragment through the no-arg constructor, and LatestTransaction must therefore be
    // Serializable.
    constructor(latestTransaction: RespFetchFeeTransactions.LatestTransaction, position: Int) : this() {
        arguments = Bundle().apply { putSerializable("latestTransaction", latestTransaction); putInt("position", position) }
    }
    // Read from arguments on each access; requireArguments throws IllegalStateException if no
    // arguments were set, for example when only the no-arg constructor was used.
    private val latestTransaction: RespFetchFeeTransactions.LatestTransaction
        get() = requireArguments().getSerializable("latestTransaction") as RespFetchFeeTransactions.LatestTransaction
    private val position: Int get() = requireArguments().getInt("position")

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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvStudentName.text = latestTransaction.userName
        tvStudentInitials.text =
            TextUtils.getInitials(latestTransaction.userName ?: "")
        // Uses position % 4 like LatestTransactionsAdapter, so position 6 shows the green
        // background with #084307 letters in both places.
        tvStudentInitials.setTextColor(Color.parseColor(letterColors[position % 4]))
        tvStudentInitials.background = resources.getDrawable(bgColors[position % 4])
        tvPaymentDate.text =
            latestTransaction.created_at?.let { TimeUtility.getDate(it) } ?: ""
        tvTransactionAmount.text =
            TextUtils.getIndianCurrencyFormat(latestTransaction.amount ?: 0.0)

        // Hides the product name row in every case, since nothing above fills it.
        ViewUtils.hide(llProductName)
    }
}
