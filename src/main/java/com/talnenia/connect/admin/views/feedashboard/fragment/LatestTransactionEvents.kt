package com.talnenia.connect.admin.views.feedashboard.fragment

import androidx.fragment.app.Fragment
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners

/** A tapped row of a fee tab's latest transactions opens that transaction's details sheet. */
class LatestTransactionEvents(
    private val transactions: List<RespFetchFeeTransactions.LatestTransaction>,
    private val fragment: Fragment
) : EventListeners {
    override fun click(pos: Int) {
        FeeTransactionDetailsFragment(transactions[pos], pos).show(fragment.childFragmentManager, "feeTransaction")
    }
}

/** The Week tab's name for the same listener. */
typealias FeeWeekFragmentEventListeners = LatestTransactionEvents
