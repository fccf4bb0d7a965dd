/*
 * Shows a yearly fee dashboard. When the view is created, it asks the injected view model for
 * total revenue, pending fees, the latest transactions and monthly chart data, all for the
 * "thisYear" range, and it draws a placeholder bar chart at once. Results come back as LiveData
 * values, not return values, through observers bound to the view lifecycle. Those observers fill
 * the totals, the recent-transaction list and the chart, and they swap the placeholder for real
 * data. The view model is told to dispose of its work when the fragment is destroyed.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_year_fee.*
import org.koin.android.ext.android.inject

class FeeYearFragment : Fragment() {

    /**
     * Koin's inject resolves the view model lazily, on first access, which here is the first
     * request made in onViewCreated.
     */
    private val feeDashboardViewModel by inject<FeeDashboardViewModel>()
    private val utils: Utils by inject<Utils>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_year_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each call only starts a request. Its result reaches the screen through the matching
        // observer registered further down.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()
        // Draws placeholder figures right away so the chart is not blank before the chart response
        // arrives. It is redrawn when that response comes in.
        setupBarChart(getYearDummyData())


        // Each tap sends a notify request for this year's pending fees. The reply message is shown
        // by the notify observer below.
        tvNotifyStudents.setOnClickListener {
            callNotifyStudentsAPI()
        }


        //View observers
        feeDashboardViewModel.feeError.observe(viewLifecycleOwner, Observer
        { error ->
            utils.showError(error)
        })

        // true shows the transactions progress bar and false hides it. No other view reacts to
        // this loader.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner, { status ->
            if (status) {
                ViewUtils.show(pbTransactions)
            } else {
                ViewUtils.hide(pbTransactions)
            }
        })

        // A null total is shown as 0.0 in the Indian currency format, so the field is never left
        // blank.
        feeDashboardViewModel.fetchTotalRevenueResponse()
            .observe(viewLifecycleOwner, { response ->
                tvTotalRevenue.text =
                    TextUtils.getIndianCurrencyFormat(response.totalRevenue ?: 0.0)
            })

        feeDashboardViewModel.fetchPendingFeesResponse()
            .observe(viewLifecycleOwner, { response ->
                tvPendingFees.text =
                    TextUtils.getIndianCurrencyFormat(response.totalPendingFees ?: 0.0)
            })

        // A null message is shown as an empty string.
        feeDashboardViewModel.notifyPendingFeeStudentsResponse()
            .observe(viewLifecycleOwner, { response ->
                utils.showMessage(response.message ?: "")
            })

        // A null list becomes an empty one, which makes setupRV show the no-items view.
        feeDashboardViewModel.fetchFeeTransactionsResponse()
            .observe(viewLifecycleOwner, { response ->
                setupRV(response.latestTransactions ?: listOf())
            })

        feeDashboardViewModel.fetchFeeTransChartResponse()
            .observe(viewLifecycleOwner, { response ->
                response.rangedData?.let {

                    // An empty range hides the title and the chart container, but still redraws
                    // the placeholder into the hidden chart.
                    if (it.isEmpty()) {
                        ViewUtils.hide(textView7)
                        ViewUtils.hide(llChart)
                        setupBarChart(getYearDummyData())
                    } else {
                        ViewUtils.show(textView7)
                        ViewUtils.show(llChart)
                        setupBarChart(it)
                    }
                }
            })

    }


    private fun callFetchTotalRevenueAPI() {
        // Every request, and the extra passed to the full list screen, uses the same "thisYear"
        // range key.
        feeDashboardViewModel.getTotalFeeRevenue("thisYear")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("thisYear")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("thisYear")
    }

    private fun callFetchLatestTransactionsAPI() {
        feeDashboardViewModel.getFeeTransactions("thisYear", 4)
    }

    private fun callFetchChartData() {
        feeDashboardViewModel.getFeeTransactionChart("thisYear")
    }

    /**
     * An empty list shows the no-items view and hides the list and View All. Otherwise the reverse
     * happens, and a fresh layout manager and adapter are attached on every call.
     */
    private fun setupRV(list: List<RespFetchFeeTransactions.LatestTransaction>) {
        when {
            list.isEmpty() -> {
                ViewUtils.show(llNoItemError)
                ViewUtils.hide(rvRecentTransactions)
                ViewUtils.hide(btnViewAll)
            }
            else -> {
                ViewUtils.show(btnViewAll)
                // The listener is set again on each non-empty result. It opens the full
                // transaction list with the range passed as "date_range".
                btnViewAll.setOnClickListener {
                    val intent = Intent(context, LatestTransactionListActivity::class.java)
                    intent.putExtra("date_range", "thisYear")
                    startActivity(intent)
                }
                ViewUtils.hide(llNoItemError)
                ViewUtils.show(rvRecentTransactions)
                rvRecentTransactions.layoutManager = LinearLayoutManager(context)
                // If the fragment has no context, the adapter is set to null and the list shows no
                // rows.
                rvRecentTransactions.adapter = context?.let {
                    LatestTransactionsAdapter(it,
                        list, object : EventListeners {
                            // Row clicks are accepted but do nothing.
                            override fun click(pos: Int) {}
                        })
                }
            }
        }
    }


    /**
     * Rebuilds the whole chart on each call: twelve bars, one per month, taken by position from
     * dataList. Each call sets a new renderer and replays the rise animation.
     */
    private fun setupBarChart(dataList: List<RespFetchFeeTransChart.RangedData?>) {

        val customBarChartRender = CustomBarChartRender(
            barChartFeeYear,
            barChartFeeYear.animator,
            barChartFeeYear.viewPortHandler
        )
        customBarChartRender.setRadius(8)

        barChartFeeYear.renderer = customBarChartRender
        barChartFeeYear.animateY(500, Easing.EaseInOutCubic)

        val xAxisValues = arrayListOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")


        val entries = ArrayList<BarEntry>()
        // dataList holds one item per month in order; months past the end of a shorter list, a
        // null item or a null y draw a 0 bar.
        for (i in xAxisValues.indices) {
            // Each x is offset by half a unit so the bar sits in the middle of its slot, matching
            // the centred labels. For example, i = 3 gives x = 3.5, with y = 100 from the
            // placeholder's fourth item.
            val entry: BarEntry =
                BarEntry(
                    i.toFloat() + .5f, dataList.getOrNull(i)?.y?.toFloat() ?: 0f
                )
            entries.add(entry)
        }


        // The empty label does no harm, since the legend is disabled below.
        val dataSet = BarDataSet(entries, "")
        val chartData = BarData(dataSet)
        // This text size has no visible effect, because drawing of values is switched off for
        // every data set further down.
        chartData.setValueTextSize(12f)

        barChartFeeYear.data = chartData
        barChartFeeYear.description.isEnabled = false
        barChartFeeYear.isDragEnabled = true
        barChartFeeYear.setDrawBorders(false)

        barChartFeeYear.data.isHighlightEnabled = false
        barChartFeeYear.setPinchZoom(true)
        barChartFeeYear.setDrawGridBackground(false)
        barChartFeeYear.setDrawValueAboveBar(false)
        // The minimum and maximum visible range are both 12 x units, so the viewport always spans
        // the whole year whatever the drag or pinch.
        val min = 12f
        barChartFeeYear.setVisibleXRange(min, min)
        barChartFeeYear.setBorderColor(resources.getColor(R.color.border_color_chart))

        val xAxis = barChartFeeYear.xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = xAxisValues.size
        // Starting the axis at 0 keeps the first bar, centred at 0.5, fully inside the chart.
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        for (set in barChartFeeYear.data.dataSets)
            set.setDrawValues(false)
        barChartFeeYear.axisRight.isEnabled = false

        val leftAxis = barChartFeeYear.axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawAxisLine(false)
        // Starting the left axis at 0 makes bars rise from a zero baseline rather than from the
        // smallest value.
        leftAxis.axisMinimum = 0f

        val legend = barChartFeeYear.legend
        legend.isEnabled = false
        dataSet.setColor(resources.getColor(R.color.mainblue))

        // Forces a redraw so the new data and styling appear at once.
        barChartFeeYear.invalidate()
    }

    /**
     * Placeholder values for the chart. The month strings are not read by setupBarChart, which
     * uses only each item's y and its position in the list.
     */
    private fun getYearDummyData() : ArrayList<RespFetchFeeTransChart.RangedData>{
        val dataArray = ArrayList<RespFetchFeeTransChart.RangedData>()
        dataArray.add(RespFetchFeeTransChart.RangedData("Jan", 50.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Feb", 0.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Mar", 12.8))
        dataArray.add(RespFetchFeeTransChart.RangedData("Apr", 100.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("May", 50.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Jun", 50.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Jul", 210.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Aug", 150.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Sep", 50.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Oct", 10.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Nov", 80.0))
        dataArray.add(RespFetchFeeTransChart.RangedData("Dec", 125.5))
        return dataArray
    }

    override fun onDestroy() {
        super.onDestroy()
        // Observers go away with the view lifecycle on their own. The view model's own resources
        // are released only here, when the whole fragment is destroyed.
        feeDashboardViewModel.disposeElements()
    }
}
