/*
 * Shows a single day's revenue dashboard in one of two modes, chosen by the "type" argument.
 * onViewCreated first starts that mode's requests through the injected MainViewModel, then
 * registers observers whose responses fill the totals, the comparison labels, the
 * recent-transactions list and the 24-hour bar chart. Each observer feeds its data into
 * setupBarChart or setupRV. Those two methods rebuild the chart or the list from scratch on every
 * call. The start and end strings are set by the revenue request method and later passed to the
 * "View All" screen, and onDestroy hands cleanup to the view model.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.main.RespDateWiseRevenue
import com.talnenia.connect.admin.model.main.RespFetchStudentTransactionHistory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TextUtils.leftDrawable
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getUTCdate
import kotlinx.android.synthetic.main.fragment_day_revenue.*
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * The type argument picks which requests fire: "fees" or "revenue". Any other value fires none,
 * but the chart is still drawn, with zero bars.
 */
class RevenueDayFragment() : Fragment() {
    /**
     * Storing the type in the arguments Bundle lets it survive re-creation, because the framework
     * rebuilds fragments through the no-argument constructor and restores their arguments.
     */
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /**
     * requireArguments throws if no Bundle was set, and the !! throws if the "type" key is absent,
     * so a fragment built with the no-argument constructor alone fails on first access.
     */
    val type: String get() = requireArguments().getString("type")!!

    /**
     * Koin resolves both dependencies lazily, on first use inside onViewCreated.
     */
    private val mainViewModel by inject<MainViewModel>()
    private val utils by inject<Utils>()
    /**
     * These hold the request window as produced by getUTCdate; only callFetchProductHistoryAPI
     * assigns them, so in fees mode they keep their empty initial values.
     */
    private var start = ""
    private var end = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_day_revenue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fees mode relabels the two heading cards and hides materialCardView2Day, and its numbers
        // come from a different set of view-model streams than revenue mode.
        if(type.equals("fees")) {
            callFetchMonthlyFeesApi()
            view.findViewById<TextView>(R.id.tvHeadingTotalRevenueDay).text = "Total Revenue"
            view.findViewById<TextView>(R.id.tvHeadingProductSoldDay).text = "Pending Fees"
            view.findViewById<MaterialCardView>(R.id.materialCardView2Day).visibility = View.GONE
        } else if(type.equals("revenue")) {
            callFetchProductHistoryAPI()
        }
        // The chart is drawn with zero bars until a response fills it.
        setupBarChart(emptyList())
        view.findViewById<TextView>(R.id.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }

        // Splitting on "." keeps only the part before the first dot: a formatted "1,23,456.75" is
        // shown as "1,23,456". A null response shows a formatted zero.
        mainViewModel.totalRevenueSuccess().observe(viewLifecycleOwner, {
            tvTotalRevenue.text = TextUtils.getIndianCurrencyFormat(it?.totalRevenue ?: 0).split(".")[0]
        })
        mainViewModel.pendingStudentsFeesSuccess().observe(viewLifecycleOwner, {
            tvProductSold.text = TextUtils.getIndianCurrencyFormat(it?.totalPendingFees ?: 0).split(".")[0]
        })
        // fees mode: today's fees per hour ("0".."23") and today's fee payments
        mainViewModel.chartWiseRevenueSuccess().observe(viewLifecycleOwner, {
            // Each ranged point's x becomes the hour key and y is truncated to Int, so 1499.9 is
            // plotted as 1499. A null y becomes a null amount, which setupBarChart counts as 0.
            setupBarChart(it?.rangedData?.map { d -> RespDateWiseRevenue.DailyCount(d.x, d.y?.toInt()) } ?: emptyList())
        })
        mainViewModel.studentFeesTransactionSuccess().observe(viewLifecycleOwner, {
            val list = it.transactions ?: emptyList()
            llNoItemError.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            // Fee transactions are mapped into StudentHistory so that the same
            // RecentTransactionAdpater renders both modes.
            setupRV(list.map { t -> RespFetchStudentTransactionHistory.StudentHistory(name = t.userName, title = t.title, amount = t.amount, date = t.created_at) })
        })

        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner, {
            tvTotalRevenue.text = TextUtils.getIndianCurrencyFormat(it?.totalAmount ?:0).split(".")[0]
            tvProductSold.text = (it?.totalProductCount ?: 0).toString()
            tvNumCartItems.text = (it?.totalItemsInStudentCart ?: 0).toString()
        })

        // A null response is ignored entirely, so the list, the empty message and the button keep
        // their previous state.
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(viewLifecycleOwner, {
            it?.let {
                val list = it.studentHistory ?: emptyList()
                if(list.isEmpty()) {
                    llNoItemError.visibility = View.VISIBLE
                    btnViewAll.visibility = View.GONE
                } else {
                    llNoItemError.visibility = View.GONE
                    btnViewAll.visibility = View.VISIBLE
                    setupRV(list)
                    // The click listener is replaced on each non-empty emission, and it reads
                    // start and end only when clicked, so it always sends the current window.
                    btnViewAll.setOnClickListener {
                        val intent = Intent(context, TransactionsListActivity::class.java)
                        intent.apply {
                            putExtra("start", start)
                            putExtra("end", end)
                            startActivity(this)
                        }
                    }
                }
            }
        })

        // On an empty dailyCount the whole chart section and the download button are hidden, and
        // the hidden chart is filled with the sample values from getDayDummyData.
        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner, {
            it?.let {
                val dataList = it.dailyCount ?: emptyList()
                if(dataList.isEmpty()) {
                    textView7.visibility = View.GONE
                    llChart.visibility = View.GONE
                    btnDownloadStatement.visibility = View.GONE
                    setupBarChart(getDayDummyData())
                } else {
                    textView7.visibility = View.VISIBLE
                    llChart.visibility = View.VISIBLE
                    btnDownloadStatement.visibility = View.VISIBLE
                    setupBarChart(dataList)
                }
            }
        })


        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner, {
            // The loader stream's Boolean maps directly to the progress bar: true shows it, false
            // hides it.
            pbTransactions.visibility =
                    if(it) View.VISIBLE else View.GONE
        })

        mainViewModel.sendPushNotificationResponse().observe(viewLifecycleOwner, {
            utils.showMessage("Notification sent")
        })

        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(viewLifecycleOwner, {
            it?.let {
                val amount = (it.totalRevenueProft ?: 0.0)
                // Zero counts as growth, so 0.0 gets the plus sign and the positive icon. toInt
                // truncates toward zero: 12.7 shows "+12%", -3.4 shows "-3%", and -0.4 shows "0%"
                // in the negative colour.
                if(amount >= 0.0){
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvRevenueCompare.text = "+${amount.toInt()}%"
                    tvRevenueCompare.leftDrawable(R.drawable.ic_statistics_positive, 24)
                } else {
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    tvRevenueCompare.text = "${amount.toInt()}%"
                    tvRevenueCompare.leftDrawable(R.drawable.ic_statistics_negative, 24)
                }
            }
        })

        mainViewModel.fetchLastWeekProductSoldResponse().observe(viewLifecycleOwner, {
            it?.let {
                val count = (it.totalProductSold ?: 0)
                // A count of exactly 0 shows "+0%" with the positive icon. The count is an
                // integer, so it is printed without rounding.
                if(count >= 0){
                    tvSellCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvSellCompare.text = "+$count%"
                    tvSellCompare.leftDrawable(R.drawable.ic_statistics_positive, 24)
                } else {
                    tvSellCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    tvSellCompare.text = "$count%"
                    tvSellCompare.leftDrawable(R.drawable.ic_statistics_negative, 24)
                }
            }
        })

        mainViewModel.revenueError().observe(viewLifecycleOwner, {
            utils.showError(it)
        })
    }

    /**
     * Every call builds a new renderer, dataset and axis configuration and replays the 500 ms Y
     * animation. It runs once with no data when the view is created, then again for each chart
     * response.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.DailyCount?>) {
        val customBarChartRender = CustomBarChartRender(barChartRevenueDay, barChartRevenueDay.animator, barChartRevenueDay.viewPortHandler)
        customBarChartRender.setRadius(8)
        barChartRevenueDay.setRenderer(customBarChartRender)
        barChartRevenueDay.animateY(500,Easing.EaseInOutCubic)
        // These strings are the only hour keys the chart reads; a response hour such as "09" or
        // "24" matches none of them and is not plotted.
        val xAxisValues = arrayListOf("0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23")

        // sum the amounts per hour
        val map = LinkedHashMap<String, Float?>()
        // Amounts for a repeated hour are summed: ("9", 100) and ("9", 250) give one bar of 350. A
        // null item or null hour is stored under "", which no slot reads.
        dataList.forEach {
            val hour = it?.hour ?: ""
            if(map.containsKey(hour)) {
                map[it?.hour ?: ""] = map[it?.hour ?: ""]?.plus(it?.amount ?: 0)
            } else {
                map[it?.hour ?: ""] = (it?.amount ?: 0).toFloat()
            }
        }

        val values = ArrayList<BarEntry>()
        // Exactly 24 bars are produced, one per hour, each placed at k + 0.5 so it sits between
        // integer grid positions. Hours absent from the map get a bar of height 0.
        for (k in 0..xAxisValues.size-1) {
            values.add(
                BarEntry(
                    k.toFloat() + 0.5f,
                    map[xAxisValues[k]] ?: 0f
                )
            )
        }
        // The index-based formatter takes its label from this list by axis position, so only
        // positions 0, 6, 12 and 18 get text and the rest stay blank.
        val xAxisLabels = arrayListOf("12 AM","","","","","","6 AM","","","","","","12 PM","","","","","","6 PM","","","","","")

        val dataSet = BarDataSet(values, "")
        val data = BarData(dataSet)
        data.setValueTextSize(12f)
        barChartRevenueDay.data = data

        barChartRevenueDay.description.isEnabled = false
        barChartRevenueDay.setDragEnabled(true)
        barChartRevenueDay.setDrawBorders(false)
        data.setHighlightEnabled(false)
        barChartRevenueDay.setPinchZoom(true)
        barChartRevenueDay.setDrawGridBackground(false)
        barChartRevenueDay.setDrawValueAboveBar(false)
        // Both the minimum and maximum visible range are 24 x units, which keeps the whole day on
        // screen.
        barChartRevenueDay.setVisibleXRange(24f, 24f) // show 24 hours
        barChartRevenueDay.setBorderColor(resources.getColor(R.color.border_color_chart))


        val xAxis: XAxis = barChartRevenueDay.xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.setGranularityEnabled(true)
        // Centred labels fall between grid positions, lining them up with bars drawn at k + 0.5.
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = xAxisLabels.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        // Per-bar value text is turned off here, so the setValueTextSize call above has no visible
        // effect.
        for (set in data.dataSets){
            set.setDrawValues(false)
        }

        barChartRevenueDay.axisRight.isEnabled = false
        val leftAxis: YAxis = barChartRevenueDay.axisLeft
        leftAxis.setEnabled(true)
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        // A 10-unit dash with a 10-unit gap and no phase gives the horizontal grid an even dashed
        // pattern.
        leftAxis.enableGridDashedLine( 10.0f, 10.0f, 0f)
        leftAxis.setDrawAxisLine(false)


        barChartRevenueDay.legend.isEnabled = false
        dataSet.color = resources.getColor(R.color.mainblue)
        // invalidate forces a redraw with the new data and settings.
        barChartRevenueDay.invalidate()
    }

    /**
     * Sending dummy data to chart
     */
    private fun getDayDummyData():ArrayList<RespDateWiseRevenue.DailyCount>{
        // Returns 24 fixed sample amounts, one for each hour "0" to "23", so every bar slot is
        // filled. The dateWise observer uses them only when the response list is empty, and at
        // that point the chart is hidden.
        val list = ArrayList<RespDateWiseRevenue.DailyCount>()
        list.add(RespDateWiseRevenue.DailyCount("0", 5000))
        list.add(RespDateWiseRevenue.DailyCount("1", 15000))
        list.add(RespDateWiseRevenue.DailyCount("2", 18000))
        list.add(RespDateWiseRevenue.DailyCount("3", 500))
        list.add(RespDateWiseRevenue.DailyCount("4", 20100))
        list.add(RespDateWiseRevenue.DailyCount("5", 19000))
        list.add(RespDateWiseRevenue.DailyCount("6", 8000))
        list.add(RespDateWiseRevenue.DailyCount("7", 5000))
        list.add(RespDateWiseRevenue.DailyCount("8", 15000))
        list.add(RespDateWiseRevenue.DailyCount("9", 18000))
        list.add(RespDateWiseRevenue.DailyCount("10", 500))
        list.add(RespDateWiseRevenue.DailyCount("11", 20100))
        list.add(RespDateWiseRevenue.DailyCount("12", 19000))
        list.add(RespDateWiseRevenue.DailyCount("13", 8000))
        list.add(RespDateWiseRevenue.DailyCount("14", 5000))
        list.add(RespDateWiseRevenue.DailyCount("15", 15000))
        list.add(RespDateWiseRevenue.DailyCount("16", 18000))
        list.add(RespDateWiseRevenue.DailyCount("17", 500))
        list.add(RespDateWiseRevenue.DailyCount("18", 20100))
        list.add(RespDateWiseRevenue.DailyCount("19", 19000))
        list.add(RespDateWiseRevenue.DailyCount("20", 8000))
        list.add(RespDateWiseRevenue.DailyCount("21", 5000))
        list.add(RespDateWiseRevenue.DailyCount("22", 15000))
        list.add(RespDateWiseRevenue.DailyCount("23", 18000))
        return list
    }

    private fun setupRV(list: List<RespFetchStudentTransactionHistory.StudentHistory?>) {
        // Both the layout manager and the adapter are recreated on every call. If the fragment is
        // detached, context is null and the adapter is set to null.
        rvRecentTransactions.layoutManager =  LinearLayoutManager(context)
        rvRecentTransactions.adapter = context?.let { RecentTransactionAdpater(it,list, object : EventListeners {}) }
    }

    private fun callFetchProductHistoryAPI() {
        // The window starts at the current moment, not at midnight, and ends exactly one day
        // later. For example, a call at 14:30 covers up to 14:30 the next day.
        val cal = Calendar.getInstance()
        val start = cal.timeInMillis
        cal.add(Calendar.DAY_OF_WEEK, 1)
        val end = cal.timeInMillis
        this.start = start.getUTCdate()
        this.end = end.getUTCdate()
        // All five requests share the same window. Their results reach the observers registered in
        // onViewCreated; LiveData hands an observer its latest value when it starts observing, so
        // registering after the calls still receives the results.
        mainViewModel.fetchProductPurchaseTotals(this.start, this.end, false)
        mainViewModel.fetchTransactionHistory(this.start, this.end, false)
        mainViewModel.fetchDateWiseDataForChart(this.start, this.end)
        mainViewModel.fetchLastWeekRevenueAmount(this.start, this.end)
        mainViewModel.fetchLastWeekProductSold(this.start, this.end)
    }

    /**
     * Fees mode passes the "today" period key instead of dates.
     */
    private fun callFetchMonthlyFeesApi() {
        // The five fees requests feed the totalRevenue, pendingStudentsFees, chartWiseRevenue and
        // studentFeesTransaction observers. The shown observers give fetchRevenueFromStudent's
        // result no destination of its own.
        mainViewModel.fetchTotalRevenue("today")
        mainViewModel.fetchRevenueFromStudent("today")
        mainViewModel.fetchTotalPendingRevenue("today")
        mainViewModel.fetchChartwiseRevenue("today")
        mainViewModel.fetchStudentFeesTransaction("today")
    }

    private fun callNotifyStudentsAPI() {
        // The outcome arrives through sendPushNotificationResponse, whose observer shows
        // "Notification sent" on every emission.
        mainViewModel.sendPushNotificationForCart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup is delegated to the view model when the fragment itself is destroyed, not when
        // only its view is destroyed.
        mainViewModel.disposeElements()
    }
}
