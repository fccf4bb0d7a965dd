/*
 * Lists every fee transaction for the range in the "date_range" extra and opens a transaction's
 * details on tap. onCreate wires the toolbar and observes the view model's transactions and
 * errors, then asks for them with a limit of 0. Each answer replaces the list's adapter, and
 * onDestroy clears the view model's pending requests.
 */
package com.talnenia.connect.admin.views.feedashboard.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.fragment.FeeTransactionDetailsFragment
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/** Every fee payment in the "date_range" extra ("thisWeek", "thisMonth", ...); a row opens its details. */
class LatestTransactionListActivity : AppCompatActivity() {
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_latest_transaction_list)
        findViewById<TextView>(R.id.tvAdminToolbarHeading).setText(R.string.fee_transactions)
        findViewById<android.view.View>(R.id.btAdminToolbarBack).setOnClickListener { onBackPressed() }
        val list = findViewById<RecyclerView>(R.id.rvTransactions)
        list.layoutManager = LinearLayoutManager(this)
        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(this) {
            // A null list shows as empty. The click handler indexes this same list, so pos matches
            // the row that was tapped.
            val transactions = it.latestTransactions ?: emptyList()
            list.adapter = LatestTransactionsAdapter(this, transactions, object : EventListeners {
                override fun click(pos: Int) {
                    FeeTransactionDetailsFragment(transactions[pos], pos).show(supportFragmentManager, "feeTransaction")
                }
            })
        }
        // Failures show the server's message through Utils.
        feeDashboardViewModel.feeError.observe(this) { utils.showError(it) }
        // Requested after the observers are set up; a missing extra sends an empty range.
        feeDashboardViewModel.getFeeTransactions(intent.getStringExtra("date_range") ?: "", 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        feeDashboardViewModel.disposeElements()
    }
}
