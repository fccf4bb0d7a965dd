/*
 * Shows one week of admin figures and picks its requests from the "type" argument: "fees" asks the
 * view model for this week's fee totals, and "revenue" builds a seven-day date range and asks for
 * product purchase data. LiveData observers set up in onViewCreated write each response into the
 * layout. They fill the totals, the recent-transactions list, the weekday bar chart and the
 * week-over-week comparison labels. The bar chart is first drawn with zero bars and redrawn
 * whenever the date-wise response arrives. The start and end fields hold the range last requested,
 * and the "View all" screen reuses them.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getUTCdate
import java.util.Calendar
import org.koin.android.ext.android.inject

/**
 * The type decides which requests start. "fees" loads the weekly fee figures, and "revenue" loads
 * product purchase data for a seven-day range. Any other value fetches nothing, and only the
 * chart's zero bars are shown.
 */
class RevenueWeekFragment() : Fragment() {
    /**
     * The no-argument primary constructor lets the system recreate the fragment, and the type is
     * stored in the arguments Bundle so it is kept across that recreation.
     */
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /**
     * Read on every access; requireArguments throws if no arguments were set, and the !! throws if
     * the "type" key is missing.
     */
    val type: String get() = requireArguments().getString("type")!!

    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Set only by callFetchProductHistoryAPI, so in the "fees" path start and end stay empty
     * strings when handed to TransactionsListActivity.
     */
    private var start: String = ""
    private var end: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_week_revenue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only exact matches of "fees" and "revenue" start requests; in the fees case the two
        // headings are relabelled and the second card is hidden.
        if (type == "fees") {
            callFetchMonthlyFeesApi()
            requireView().findViewById<TextView>(R.id.tvHeadingTotalRevenueWeek).text = "Total Revenue"
            requireView().findViewById<TextView>(R.id.tvHeadingProductSoldWeek).text = "Pending Fees"
            requireView().findViewById<MaterialCardView>(R.id.materialCardView2Week).visibility = View.GONE
        } else if (type == "revenue") {
            callFetchProductHistoryAPI()
        }
        // The chart is drawn with zero bars before any response arrives.
        // dateWiseRevenueResponse redraws it when data comes in.
        setupBarChart(emptyList())

        requireView().findViewById<TextView>(R.id.tvNotifyStudents)
            .setOnClickListener {
                callNotifyStudentsAPI()
            }

        mainViewModel.totalRevenueSuccess().observe(viewLifecycleOwner) {
        }
        mainViewModel.pendingStudentsFeesSuccess().observe(viewLifecycleOwner) {
        }
        mainViewModel.studentFeesTransactionSuccess().observe(viewLifecycleOwner) {
        }
        mainViewModel.chartWiseRevenueSuccess().observe(viewLifecycleOwner) {
        }

        // A null response or null fields show 0; the formatted amount keeps only the text before
        // the first ".", dropping any fractional part.
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvTotalRevenue).text = TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0).split(".").get(0)
            requireView().findViewById<TextView>(R.id.tvProductSold).text = (it?.totalProductCount ?: 0).toString()
            requireView().findViewById<TextView>(R.id.tvNumCartItems).text =
                (it?.totalItemsInStudentCart ?: 0).toString()
        }

        // A null response changes nothing; an empty or null history shows the empty-state layout
        // and hides "View all".
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                val studentHistory = it.studentHistory ?: listOf()
                if (studentHistory.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.llNoItemError).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btnViewAll).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llNoItemError).visibility =
                        View.GONE
                    requireView().findViewById<MaterialButton>(R.id.btnViewAll).visibility =
                        View.VISIBLE
                    setupRV(studentHistory)
                    // The listener is set again on each non-empty response and reads start and end
                    // when tapped, not when set.
                    requireView().findViewById<MaterialButton>(R.id.btnViewAll)
                        .setOnClickListener {
                            val intent =
                                Intent(context, TransactionsListActivity::class.java)
                            intent.putExtra("start", start)
                            intent.putExtra("end", end)
                            startActivity(intent)
                        }
                }
            }
        }

        // A null response leaves the chart as it is. An empty list hides the chart section and the
        // download button, and a non-empty list shows them and draws the real data.
        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                val weeklyCount = it.weeklyCount ?: listOf()
                if (weeklyCount.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.textView7).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llChart).visibility = View.GONE
                    requireView().findViewById<MaterialButton>(R.id.btnDownloadStatement).visibility =
                        View.GONE
                    // The sample data is still drawn even though the chart container is hidden.
                    setupBarChart(getWeekDummyData())
                } else {
                    requireView().findViewById<TextView>(R.id.textView7).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llChart).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btnDownloadStatement).visibility =
                        View.VISIBLE
                    setupBarChart(weeklyCount)
                }
            }
        }

        // The loader LiveData emits a Boolean that directly toggles the transactions progress bar.
        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbTransactions).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // The message is shown on every emission, whatever the response holds.
        mainViewModel.sendPushNotificationResponse().observe(viewLifecycleOwner) {
            utils.showMessage("Notification sent")
        }
        // A null totalRevenueProft counts as 0 and so takes the positive branch. toInt truncates
        // toward zero: 12.7 shows "+12%", -3.4 shows "-3%", and -0.5 shows "0%" in red because the
        // sign test uses the unrounded value.
        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                val revenue = it.totalRevenueProft ?: 0.0
                if (revenue >= 0) {
                    requireView().findViewById<TextView>(R.id.tvRevenueCompare).setTextColor(
                        resources.getColor(
                            R.color.progress_color
                        )
                    )
                    requireView().findViewById<TextView>(R.id.tvRevenueCompare).text =
                        "+${revenue.toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(R.id.tvRevenueCompare),
                        R.drawable.ic_statistics_positive, 24
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tvRevenueCompare).setTextColor(
                        resources.getColor(
                            R.color.admin_red_color
                        )
                    )
                    requireView().findViewById<TextView>(R.id.tvRevenueCompare).text =
                        "${revenue.toInt()}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(R.id.tvRevenueCompare),
                        R.drawable.ic_statistics_negative, 24
                    )
                }
            }
        }
        // A null count counts as 0 and gets the "+" prefix. The value is shown as a whole number
        // followed by a percent sign.
        mainViewModel.fetchLastWeekProductSoldResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                val productSold = it.totalProductSold ?: 0
                if (productSold >= 0) {
                    requireView().findViewById<TextView>(R.id.tvSellCompare).setTextColor(
                        resources.getColor(
                            R.color.progress_color
                        )
                    )
                    requireView().findViewById<TextView>(R.id.tvSellCompare).text =
                        "+${productSold}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(R.id.tvSellCompare),
                        R.drawable.ic_statistics_positive,
                        24
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tvSellCompare).setTextColor(
                        resources.getColor(
                            R.color.admin_red_color
                        )
                    )
                    requireView().findViewById<TextView>(R.id.tvSellCompare).text =
                        "${productSold}%"
                    TextUtils.leftDrawable(
                        requireView().findViewById<TextView>(R.id.tvSellCompare),
                        R.drawable.ic_statistics_negative,
                        24
                    )
                }
            }
        }
        mainViewModel.revenueError().observe(viewLifecycleOwner) {
            utils.showError(it)
        }
    }


    /**
     * Each call replaces the renderer, data and axis setup and replays the 500 ms Y animation, so
     * the chart can be redrawn with new data any number of times.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.WeeklyCount>) {

        val barChart = requireView().findViewById<BarChart>(R.id.barChartRevenueWeek)
        val customRenderer =
            CustomBarChartRender(barChart, barChart.animator, barChart.viewPortHandler)
        // The custom renderer is given a radius of 8 for the bars it draws.
        customRenderer.setRadius(8)
        barChart.renderer = customRenderer
        barChart.animateY(500, Easing.EaseInOutCubic)

        // Only these exact uppercase labels become bars. A record whose week is any other string,
        // or null (mapped to ""), is summed into the map but never drawn.
        val days = arrayListOf( "SUN","MON", "TUE", "WED", "THU", "FRI", "SAT")
        // Sum the amounts per day label
        val transformedMap = mutableMapOf<String?, Float?>()
        // Repeated labels are added together, for example MON 100 and MON 50 give a single MON bar
        // of 150.
        for (item in dataList) {
            if (transformedMap.containsKey(item?.week ?: "")) {
                transformedMap[item?.week ?: ""] =
                    (((transformedMap[item?.week ?: ""])?.plus(item?.amount ?: 0)))
            } else
                transformedMap.put(item?.week ?: "", (item?.amount ?: 0).toFloat())
        }
        // Each weekday gets exactly one entry at x = index + 0.5, so SUN sits at 0.5 and SAT at
        // 6.5. Days with no record get a 0 bar, so seven bars are always drawn.
        val entries = days.indices.map {
            BarEntry(
                it.toFloat() + 0.5f,
                transformedMap[days[it]] ?: 0f
            )
        }
        // The display labels line up by index with the days list above; the two lists must stay in
        // the same order.
        val xLabels = arrayListOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        val dataSetFinal = BarDataSet(entries, "")
        val data = BarData(dataSetFinal).apply {
            setValueTextSize(12f)
        }
        barChart.apply {
            this.data = data
            description.isEnabled = false
            isDragEnabled = true
            setDrawBorders(false)
            this.data!!.isHighlightEnabled = false
            setPinchZoom(true)
            setDrawGridBackground(false)
            setDrawValueAboveBar(false)
            // Set after the data is assigned so the window is fixed to exactly seven x units and
            // the seven bars fill it without scrolling.
            setVisibleXRange(7f, 7f)
            setBorderColor(resources.getColor(R.color.border_color_chart))
        }

        barChart.xAxis.apply {
            // Centred labels with axisMinimum 0 and granularity 1 place label i between x = i and
            // i + 1, under the bar at i + 0.5.
            valueFormatter = IndexAxisValueFormatter(xLabels)
            position = XAxis.XAxisPosition.BOTTOM
            granularity = 1f
            isGranularityEnabled = true
            setCenterAxisLabels(true)
            labelCount = xLabels.size
            axisMinimum = 0f
            textColor = resources.getColor(R.color.text_color_chart)
            setDrawGridLines(false)
            setDrawGridLinesBehindData(false)
            gridColor = resources.getColor(R.color.revenue_bar_chart_color)
            setDrawAxisLine(false)
        }

        // Values above or on the bars are switched off for every data set, so the value text size
        // set earlier has no visible effect.
        for (set in barChart.data.dataSets) set.setDrawValues(false)

        barChart.axisRight.apply {
            isEnabled = false
        }
        barChart.axisLeft.apply {
            isEnabled = true
            gridColor = resources.getColor(R.color.border_color_chart)
            setDrawGridLinesBehindData(true)
            setDrawGridLines(true)
            // spaceBottom is a fraction of the axis range left empty below the lowest value.
            spaceBottom = 0.1f
            textColor = resources.getColor(R.color.text_color_chart)
            enableGridDashedLine(10f, 10f, 0f)
            setDrawAxisLine(false)
        }
        barChart.legend.isEnabled = false
        // The colour is set after the data set is attached; the following invalidate makes the
        // chart redraw with it.
        dataSetFinal.color = resources.getColor(R.color.mainblue)
        barChart.invalidate()
    }

    /**
     * Returns a fixed list of sample weekday amounts; only setupBarChart uses it, when the
     * response has no weekly records.
     */
    private fun getWeekDummyData() : ArrayList<RespDateWiseRevenue.WeeklyCount> {
        var data = ArrayList<RespDateWiseRevenue.WeeklyCount>()
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 15000,
            week = "SUN",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 18000,
            week = "TUE",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 500,
            week = "MON",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 20100,
            week = "WED",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 5000,
            week = "FRI",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 0,
            week = "THUR",
        ))
        data.add(RespDateWiseRevenue.WeeklyCount(
            amount = 8000,
            week = "SAT",
        ))
        return data
    }


    /**
     * A new layout manager and adapter are created on each call. If the fragment has no context,
     * the adapter is set to null and the list shows nothing.
     */
    private fun setupRV(dataList: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).apply {
            layoutManager = LinearLayoutManager(this@RevenueWeekFragment.context)
            adapter = this@RevenueWeekFragment.context?.let {
                // The listener is an empty EventListeners object, so only the interface's default
                // behaviour applies.
                RecentTransactionAdpater(it, dataList, object : EventListeners {})
            }
        }
    }

    /**
     * Both dates come from the same Calendar. It first moves one day ahead to get the end, then
     * seven days back from that, so on a Wednesday the end is Thursday and the start is the
     * previous Thursday.
     */
    private fun callFetchProductHistoryAPI() {
        // One calendar: the start date is taken 7 days back from the end date
        val calendar = Calendar.getInstance()
        val dateToday = calendar.apply {
            add(Calendar.DAY_OF_WEEK ,1)
        }.timeInMillis
        val lastSevenDay = calendar.apply {
            add(Calendar.DAY_OF_WEEK ,-7)
        }.timeInMillis
        // The millisecond values are turned into date strings by getUTCdate, and the fields keep
        // them for the "View all" screen.
        start = lastSevenDay.getUTCdate()
        end = dateToday.getUTCdate()
        // All five requests share the same start and end, so the totals, list, chart and
        // comparisons describe one range.
        mainViewModel.fetchProductPurchaseTotals(start, end, false)
        mainViewModel.fetchTransactionHistory(start, end, false)
        mainViewModel.fetchDateWiseDataForChart(start, end)
        mainViewModel.fetchLastWeekRevenueAmount(start, end)
        mainViewModel.fetchLastWeekProductSold(start, end)
    }

    /**
     * Every fee request is sent with the fixed period "thisWeek"; no dates are computed in this
     * path.
     */
    private fun callFetchMonthlyFeesApi() {
        mainViewModel.fetchTotalRevenue("thisWeek")
        mainViewModel.fetchRevenueFromStudent("thisWeek")
        mainViewModel.fetchTotalPendingRevenue("thisWeek")
        mainViewModel.fetchChartwiseRevenue("thisWeek")
        mainViewModel.fetchStudentFeesTransaction("thisWeek")
    }

    /**
     * Tied to the notify-students text; the result is reported by the sendPushNotificationResponse
     * observer.
     */
    private fun callNotifyStudentsAPI() {
        mainViewModel.sendPushNotificationForCart()
    }

    /**
     * Runs when the fragment itself is destroyed, not when its view is, so the view model's
     * disposeElements is called once per fragment instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainViewModel.disposeElements()
    }
}
