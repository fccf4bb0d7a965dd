/*
 * Shows a product's yearly revenue details and its inventory list. When the view is created, it
 * reads the stored organization id, requests the "yearly" product info from the injected view
 * model, and then observes three of the view model's streams. The info stream publishes the
 * product name and units sold on EventBus and fills the inventory list. The loader stream shows or
 * hides the progress bar. The error stream shows the error message and reveals the empty-state
 * view.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.revenue.RespRevenueProductInfo
import com.talnenia.connect.admin.views.main.adapter.RevenueProductInfoAdapter
import com.talnenia.connect.admin.views.main.viewmodel.RevenueViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.RevenueProductInfoEvent
import kotlinx.android.synthetic.main.fragment_revenue_product_info.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class RevenueProductInfoYearFragment() : Fragment() {
    /**
     * The id goes into the arguments bundle rather than a field, so it is restored when Android
     * recreates the fragment through the no-arg constructor.
     */
    constructor(productId: String) : this() { arguments = Bundle().apply { putString("productId", productId) } }
    /**
     * The id is read on every access. requireArguments throws if no bundle was set, and the !!
     * throws if the key is missing.
     */
    val productId: String get() = requireArguments().getString("productId")!!

    private val revenueViewModel: RevenueViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_revenue_product_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val orgId = Prefs.getString("my_organization", "")
        // The request is sent on every view creation, before the observers below are attached.
        revenueViewModel.getFilterRevenueProductInfo(productId, orgId, "yearly")
        // Observing with viewLifecycleOwner drops these callbacks when the view is destroyed, so
        // they never touch the synthetic views of a view that is gone.
        revenueViewModel.revenueProductInfoResponse().observe(viewLifecycleOwner, { productInfo ->
            val productName = productInfo.title ?: ""
            val unitsSold = productInfo.units_sold ?: 0

            // A null title or count becomes "" or 0, so subscribers always receive non-null values
            // tagged "Year".
            EventBus.getDefault().post(RevenueProductInfoEvent(productName, unitsSold, "Year", false))

            val inventoryData =  productInfo.inventory ?: emptyList()
            setupRV(inventoryData)
        })

        revenueViewModel.getProductInfoLoader().observe(viewLifecycleOwner, { isLoading ->
            pbTransactions.visibility = if (isLoading) View.VISIBLE else View.GONE
        })

        revenueViewModel.getProductInfoError().observe(viewLifecycleOwner, { errorMsg ->
            utils.showError(errorMsg)
            // The error path reveals the empty-state view but leaves the visibility of
            // rvTransactions unchanged.
            ViewUtils.show(llNoItemError)
        })
    }

    private fun setupRV(revenueInventory: List<RespRevenueProductInfo.Inventory>) {
        // With an empty inventory, only the empty-state view stays visible and the list is hidden.
        if (revenueInventory.isEmpty()) {
            ViewUtils.show(llNoItemError)
            ViewUtils.hide(rvTransactions)
        }else {
            ViewUtils.hide(llNoItemError)
            ViewUtils.show(rvTransactions)

            rvTransactions.adapter = RevenueProductInfoAdapter(revenueInventory, requireContext())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        revenueViewModel.disposeElements()
    }
}
