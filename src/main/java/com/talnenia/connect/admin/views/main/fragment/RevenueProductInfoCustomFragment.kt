/*
 * Shows inventory revenue details for one product over a date range the user picks, starting with
 * today only. The product id is kept in the arguments bundle and the organization id is read from
 * Prefs. Each confirmed range calls RevenueViewModel.getCustomRevenueProductInfo. The response
 * observer posts a RevenueProductInfoEvent over EventBus and rebuilds the list, while separate
 * loader and error streams switch the progress bar and the empty-state view.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo
import com.talnenia.connect.admin.views.main.adapter.RevenueProductInfoAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.MyOnlyPastDatesValidator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.RevenueProductInfoEvent
import com.talnenia.connect.utils.getDate_dd_MM_YYYY
import kotlinx.android.synthetic.main.fragment_revenue_product_info_custom.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.Calendar

class RevenueProductInfoCustomFragment() : Fragment() {
    /**
     * Keeping productId in arguments rather than a field lets a fragment the system recreates
     * through the no-arg constructor still read it.
     */
    constructor(productId: String) : this() { arguments = Bundle().apply { putString("productId", productId) } }
    /**
     * Throws if the fragment was created without a productId argument.
     */
    val productId: String get() = requireArguments().getString("productId")!!

    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()
    private var startDate = ""
    private var endDate = ""
    /**
     * Stays false for the first load and becomes true once the user confirms a range on this
     * fragment instance. It is never reset, and its current value is sent with every later event.
     */
    private var isChanged = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_revenue_product_info_custom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty string is used when no organization is stored.
        val orgId = Prefs.getString("my_organization", "")
        // Both ends start at today, so the first request covers a single day.
        startDate = getDate_dd_MM_YYYY(System.currentTimeMillis())
        endDate = getDate_dd_MM_YYYY(System.currentTimeMillis())
        etDateRange.setText("$startDate - $endDate")

        revenueViewModel.getCustomRevenueProductInfo(productId, orgId, startDate, endDate)

        // Current time shifted by the IST offset (+5:30)
        val today = Calendar.getInstance()
        val ist = today.timeInMillis + 19800000

        // Create an constraint and set its validator
        val constraintsBuilderRange =
            CalendarConstraints.Builder()
                .setEnd(ist)
                .setValidator(MyOnlyPastDatesValidator(ist))
                .build()
        // The builder is kept and reused, so the picker reopens with the last confirmed range
        // already selected through the setSelection call in the listener.
        val builder =
            MaterialDatePicker.Builder.dateRangePicker()
        builder.setSelection(Pair(System.currentTimeMillis(), System.currentTimeMillis()))
            .setCalendarConstraints(constraintsBuilderRange)
        etDateRange.setOnClickListener {
            // A new picker and a new positive-button listener are created on every tap.
            val materialDatePicker = builder.build()
            materialDatePicker.show(requireActivity().supportFragmentManager, "Date Picker")
            materialDatePicker.addOnPositiveButtonClickListener {
                // A missing end of the range falls back to 0L, which is passed to
                // getDate_dd_MM_YYYY as it is.
                val first = it.first ?: 0L
                val second = it.second ?: 0L
                builder.setSelection(Pair(first, second))
                startDate = getDate_dd_MM_YYYY(first)
                endDate = getDate_dd_MM_YYYY(second)
                etDateRange.setText("$startDate - $endDate")
                isChanged = true
                revenueViewModel.getCustomRevenueProductInfo(productId, orgId, startDate, endDate)
            }
        }

        revenueViewModel.revenueProductInfoResponse().observe(viewLifecycleOwner) {
            // Null fields in the response fall back to an empty title, zero units and an empty
            // inventory list.
            val productName = it.title ?: ""
            val unitsSold = it.units_sold ?: 0
            // The period label is always "Custom".
            EventBus.getDefault().post(RevenueProductInfoEvent(productName, unitsSold, "Custom", isChanged))
            val inventory = it.inventory ?: emptyList()
            setupRV(inventory)
        }

        revenueViewModel.productInfoLoader.observe(viewLifecycleOwner) {
            pbTransactions.visibility = if (it) View.VISIBLE else View.GONE
        }

        revenueViewModel.productInfoError.observe(viewLifecycleOwner) {
            utils.showError(it)
            // On error the empty-state view is shown, but rvTransactions keeps whatever it was
            // already showing.
            ViewUtils.show(llNoItemError)
        }
    }

    private fun setupRV(inventory: List<RespRevenueProductInfo.Inventory>) {
        // An empty inventory shows the empty-state view instead of the list. Otherwise each
        // response installs a new adapter that replaces the previous one.
        if (inventory.isEmpty()) {
            ViewUtils.show(llNoItemError)
            ViewUtils.hide(rvTransactions)
        } else {
            ViewUtils.hide(llNoItemError)
            ViewUtils.show(rvTransactions)
            rvTransactions.adapter =
                RevenueProductInfoAdapter(
                    inventory,requireContext()
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is called once per fragment instance, not each time only the view is destroyed.
        revenueViewModel.disposeElements()
    }

}
