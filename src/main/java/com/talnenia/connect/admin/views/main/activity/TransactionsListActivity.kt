/*
 * Lists the purchases in the range passed as the "start" and "end" extras, asking for all of them
 * rather than the latest few. The observer rebuilds the adapter on each response and shows the
 * empty label when there are none. A row tap opens a details sheet built from that row's name,
 * date, amount and title.
 */
package com.talnenia.connect.admin.views.main.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.talnenia.connect.admin.model.revenue.RespRevenueTop
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.fragment.TransactionDetailsFragment
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_transactions_list.*
import org.koin.android.ext.android.inject

/** Every purchase between the "start" and "end" it is given; a row opens its details sheet. */
class TransactionsListActivity : AppCompatActivity() {

    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transactions_list)
        rvTransactions.layoutManager = LinearLayoutManager(this)
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(this) { resp ->
            val list = resp?.studentHistory ?: emptyList()
            tvNoTransactions.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            rvTransactions.adapter = RecentTransactionAdpater(this, list, object : EventListeners {
                override fun click(pos: Int) {
                    // pos is the row's adapter position at tap time, and it indexes the list
                    // captured when this adapter was built.
                    val item = list[pos]
                    TransactionDetailsFragment(RespRevenueTop.Transaction(item.name, item.date, item.amount, item.title), pos)
                        .show(supportFragmentManager, "transaction")
                }
            })
        }
        mainViewModel.revenueError().observe(this) { utils.showError(it) }
        // Missing "start" or "end" extras are sent as empty strings.
        mainViewModel.fetchTransactionHistory(intent.getStringExtra("start") ?: "", intent.getStringExtra("end") ?: "", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here cancels any request still in flight, so no response lands after the screen
        // is gone.
        mainViewModel.disposeElements()
    }
}
