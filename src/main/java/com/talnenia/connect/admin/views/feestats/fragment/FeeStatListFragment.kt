/*
 * Lists one status of the organisation's fees. The view is a bare RecyclerView. onViewCreated
 * observes the fees and errors, then requests the fees for the "status" argument, and each answer
 * replaces the adapter.
 */
package com.talnenia.connect.admin.views.feestats.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/** The organisation's fees with the "status" argument: "paid" (when paid) or "pending" (when due). */
class FeeStatListFragment : Fragment() {
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adminFeesViewModel.feesResponse().observe(viewLifecycleOwner) {
            (view as RecyclerView).adapter = LatestTransactionsAdapter(requireContext(), it.latestTransactions, object : EventListeners {})
        }
        adminFeesViewModel.feesError().observe(viewLifecycleOwner) { utils.showError(it) }
        // A missing argument requests an empty status.
        adminFeesViewModel.fetchFees(requireArguments().getString("status", ""))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's pending requests when the fragment is destroyed.
        adminFeesViewModel.disposeElements()
    }
}
