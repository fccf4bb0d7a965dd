/*
 * Shows the organisation's batch names and checks whether its bank account is approved. onCreate
 * sets up the toolbar and observers, then starts both requests. The list is rebuilt from each
 * batches answer, a failed approval check opens PaymentInfoBottomSheet, and request errors show
 * the server's message.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.fees.fragment.PaymentInfoBottomSheet
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * Collecting fees: the organisation's batches. Fees are paid into the organisation's bank account,
 * so until that is approved the bank details sheet is shown.
 */
class InstallmentBatchActivity : AppCompatActivity() {
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installment_batch)
        findViewById<TextView>(R.id.tvAdminToolbarHeading).setText(R.string.fee_collect)
        findViewById<android.view.View>(R.id.btAdminToolbarBack).setOnClickListener { onBackPressed() }
        batchViewModel.orgBatches.observe(this) { resp ->
            findViewById<ListView>(R.id.lvBatches).adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, resp.batches?.map { it.name ?: "" } ?: emptyList())
        }
        adminFeesViewModel.accountApprovalError().observe(this) {
            // Fires when the approval answer's success is not true; the sheet gets a listener that
            // overrides nothing.
            PaymentInfoBottomSheet(object : EventListeners {}).show(supportFragmentManager, "paymentInfo")
        }
        // Only AdminFeesViewModel's errors are shown here. A failed approval request lands here
        // with its message rather than opening the sheet.
        adminFeesViewModel.feesError().observe(this) { utils.showError(it) }
        batchViewModel.fetchAllBatchesInOrg()
        adminFeesViewModel.fetchAccountApproval()
    }

    override fun onDestroy() {
        super.onDestroy()
        adminFeesViewModel.disposeElements()
    }
}
