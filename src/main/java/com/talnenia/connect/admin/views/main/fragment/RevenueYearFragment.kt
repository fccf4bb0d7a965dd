/*
 * Shows one year of revenue or fees as summary figures, a twelve-month bar chart and a
 * recent-transactions list. The "type" argument picks which set of view-model fetches
 * onViewCreated starts. The observers are registered for either type, and each one redraws its
 * part of the screen when its LiveData emits. The "revenue" path fills start and end, and View all
 * passes them on to TransactionsListActivity. onDestroy asks the view model to dispose its
 * elements.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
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
import kotlinx.android.synthetic.main.fragment_year_revenue.*
import org.koin.android.ext.android.inject
import java.util.Calendar

/**
 * type selects which data is fetched: "fees" or "revenue". Any other value fetches nothing, so
 * only the chart's zero bars are drawn.
 */
class RevenueYearFragment() : Fragment() {
    /**
     * Keeps type in the arguments bundle rather than a field, so it is still there when the
     * framework rebuilds the fragment through the no-argument constructor.
     */
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /**
     * Throws if the fragment has no arguments or no "type" entry, so every instance must be
     * created through the type constructor or given that argument.
     */
    val type: String get() = requireArguments().getString("type")!!

    private val mainViewModel:MainViewModel by inject()
    private val utils:Utils by inject()
    /**
     * start and end stay empty until callFetchProductHistoryAPI runs, so on the "fees" path View
     * all passes empty strings.
     */
    private var start = ""
    private var end = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       return inflater.inflate(R.layout.fragment_year_revenue,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (type == "fees"){
            callFetchMonthlyFeesApi()
            tvHeadingTotalRevenueYear.text = "Total Revenue"
            tvHeadingProductSoldYear.text = "Pending Fees"
            materialCardView2Year.visibility = View.GONE
        }else if(type == "revenue"){
            callFetchProductHistoryAPI()
        }
        // Draws zero bars straight away. The real data replaces them when
        // dateWiseRevenueResponse emits.
        setupBarChart(emptyList())
        tvNotifyStudents.setOnClickListener{
            callNotifyStudentsAPI()
        }


        // A null response shows zeros. Splitting on "." keeps only the text before the first dot,
        // which drops any fraction digits from the formatted amount.
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner){
            tvTotalRevenue.text = TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0).split(".")[0]
            tvProductSold.text = (it?.totalProductCount ?: 0).toString()
            tvNumCartItems.text = (it?.totalItemsInStudentCart ?: 0).toString()
        }

        // A null response is ignored, and a null history list is treated as empty, which shows the
        // no-items message and hides View all.
        mainViewModel.fetchStudentTransactionHistoryResponse().observe(viewLifecycleOwner){
            it?.let { res ->
                res.studentHistory.orEmpty().let {
                    if(it.isEmpty()){
                        llNoItemError.visibility = View.VISIBLE
                        btnViewAll.visibility = View.GONE
                    }else {
                        llNoItemError.visibility = View.GONE
                        btnViewAll.visibility = View.VISIBLE
                        setupRV(it)
                        // The listener is set again on each emission and reads start and end only
                        // when clicked, so it uses whatever range was set last.
                        btnViewAll.setOnClickListener {
                            val intent = Intent(context,TransactionsListActivity::class.java)
                            intent.putExtra("start",start)
                            intent.putExtra("end",end)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
        // When yearlyCount is empty, the chart area is hidden but the chart is still built from
        // getYearDummyData.
        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner){
            it?.let {
                it.yearlyCount.orEmpty().let {
                    if(it.isEmpty()){
                        textView7.visibility = View.GONE
                        llChart.visibility = View.GONE
                        btnDownloadStatement.visibility = View.GONE
                        setupBarChart(getYearDummyData())
                    } else {
                        textView7.visibility = View.VISIBLE
                        llChart.visibility = View.VISIBLE
                        btnDownloadStatement.visibility = View.VISIBLE
                        setupBarChart(it)
                    }
                }
            }
        }
        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner){
            pbTransactions.visibility = if(it) View.VISIBLE else View.GONE
        }
        // The message is shown on every emission, whatever the payload holds.
        mainViewModel.sendPushNotificationResponse().observe(viewLifecycleOwner){
            utils.showMessage("Notification sent")
        }
        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(viewLifecycleOwner){
            it?.let {
                // Zero counts as a gain. toInt truncates toward zero, so 12.7 shows "+12%" and
                // -3.9 shows "-3%", while -0.5 takes the red branch but shows "0%".
                if ((it.totalRevenueProft ?: 0.0) >= 0.0){
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvRevenueCompare.text = "+${(it.totalRevenueProft ?: 0.0).toInt()}%"
                    TextUtils.leftDrawable(tvRevenueCompare,
                        R.drawable.ic_statistics_positive,24)
                } else {
                    tvRevenueCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    tvRevenueCompare.text = "${(it.totalRevenueProft ?: 0.0).toInt()}%"
                    TextUtils.leftDrawable(tvRevenueCompare,
                        R.drawable.ic_statistics_negative,24)
                }
            }
        }
        mainViewModel.fetchLastWeekProductSoldResponse().observe(viewLifecycleOwner){
            it?.let {
                // totalProductSold is shown directly as a percentage, with no scaling.
                if ((it.totalProductSold ?: 0) >= 0){
                    tvSellCompare.setTextColor(resources.getColor(R.color.progress_color))
                    tvSellCompare.text = "+${it.totalProductSold ?: 0}%"
                    TextUtils.leftDrawable(tvSellCompare,
                        R.drawable.ic_statistics_positive,24)
                } else {
                    tvSellCompare.setTextColor(resources.getColor(R.color.admin_red_color))
                    tvSellCompare.text = "${it.totalProductSold ?: 0}%"
                    TextUtils.leftDrawable(tvSellCompare,
                        R.drawable.ic_statistics_negative,24)
                }
            }
        }
        mainViewModel.revenueError().observe(viewLifecycleOwner) {
            utils.showError(it)
        }

    }

    /**
     * Rebuilds the whole chart on each call: a new renderer, a new data set and a 500 ms
     * animation. Bars are always produced for all twelve months.
     */
    private fun setupBarChart(dataList : List<RespDateWiseRevenue.YearlyCount?>) {
        val render = CustomBarChartRender(barChartRevenueYear,barChartRevenueYear.animator,barChartRevenueYear.viewPortHandler)
        render.setRadius(8)
        barChartRevenueYear.renderer = render
        barChartRevenueYear.animateY(500,Easing.EaseInOutCubic)
        val months = arrayListOf(
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
        )
        // Sum the amounts of each month
        val map = mutableMapOf<String,Float?>()
        // Amounts are summed per month name, so repeated months add up. With the dummy data,
        // October gives 15000 + 18000 = 33000. A null entry is stored under the key "".
        dataList.forEach {
            val key = it?.month.orEmpty()
            if (map.containsKey(key)){
                map[it?.month.orEmpty()] = map[it?.month ?: ""]?.plus((it?.amount ?: 0))
            } else {
                (map[it?.month ?: ""]) = (it?.amount ?: 0).toFloat()
            }
        }
        // Each month sits in its own one-unit slot with the bar at its centre: January at 0.5,
        // February at 1.5, up to December at 11.5. This lines up with the centred labels and
        // axisMinimum 0. Only the exact full English names are looked up, so any other month text,
        // and any month with no data, gives a zero bar.
        var xVal = 0.0f
        val entries = arrayListOf<BarEntry>()
        (0..months.size-1).forEach { j ->
            xVal += 0.5f
            entries.add(BarEntry(xVal,map[months[j]] ?: 0.0f  ))
            xVal += 0.5f
        }
        // IndexAxisValueFormatter maps axis positions to these labels by index, so the order must
        // match months.
        val labels = arrayListOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")

        val dataSet = BarDataSet(entries,"")
        val data = BarData(dataSet)

        data.setValueTextSize(12f)
        barChartRevenueYear.data = data
        barChartRevenueYear.description.isEnabled = false

        barChartRevenueYear.setDragEnabled(true)


        barChartRevenueYear.setDrawBorders(false)
        barChartRevenueYear.data.isHighlightEnabled = false

        barChartRevenueYear.setPinchZoom(true)
        barChartRevenueYear.setDrawGridBackground(false)
        barChartRevenueYear.setDrawValueAboveBar(false)
        // Called after data is assigned, as the library expects for viewport limits. Fixing both
        // bounds at 12 keeps all twelve slots in view.
        barChartRevenueYear.setVisibleXRange(12f,12f)
        barChartRevenueYear.setBorderColor(resources.getColor(R.color.border_color_chart))

        val xAxis = barChartRevenueYear.xAxis
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = labels.size
        xAxis.axisMinimum = 0f

        xAxis.textColor = (resources.getColor(R.color.text_color_chart))
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.setGridColor(resources.getColor(R.color.revenue_bar_chart_color))
        xAxis.setDrawAxisLine(false)

        // There is only the one data set here, so this hides the values of that set.
        for (set in barChartRevenueYear.data.dataSets) {
            set.setDrawValues(false)
        }

        barChartRevenueYear.axisRight.isEnabled = false

        val leftAxis = barChartRevenueYear.axisLeft
        leftAxis.isEnabled = true
        leftAxis.setGridColor(resources.getColor(R.color.border_color_chart))
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = .1f
        leftAxis.textColor = (resources.getColor(R.color.text_color_chart))
        leftAxis.enableGridDashedLine(10f,10f,0f)
        leftAxis.setDrawAxisLine(false)
        barChartRevenueYear.legend.isEnabled = false

        // The colour is applied after the data is attached, and invalidate then redraws with it.
        dataSet.color = resources.getColor(R.color.mainblue)
        barChartRevenueYear.invalidate()
    }

    /**
     * Summed per month, this draws January 18500, February 25100, March 5000, August 23000,
     * September 20600, October 33000 and zero for the other months.
     */
    private fun getYearDummyData(): ArrayList<RespDateWiseRevenue.YearlyCount> {
        val details = arrayListOf<RespDateWiseRevenue.YearlyCount>()
        details.add(RespDateWiseRevenue.YearlyCount("October",15000))
        details.add(RespDateWiseRevenue.YearlyCount("October",18000))
        details.add(RespDateWiseRevenue.YearlyCount("September",500))
        details.add(RespDateWiseRevenue.YearlyCount("September",20100))
        details.add(RespDateWiseRevenue.YearlyCount("March",5000))
        details.add(RespDateWiseRevenue.YearlyCount("March",0))
        details.add(RespDateWiseRevenue.YearlyCount("August",8000))
        details.add(RespDateWiseRevenue.YearlyCount("August",15000))
        details.add(RespDateWiseRevenue.YearlyCount("January",18000))
        details.add(RespDateWiseRevenue.YearlyCount("January",500))
        details.add(RespDateWiseRevenue.YearlyCount("February",20100))
        details.add(RespDateWiseRevenue.YearlyCount("February",5000))

        return details
    }
    /**
     * A new adapter is created on every call. If the fragment has no context, the adapter is set
     * to null and the list shows nothing.
     */
    private fun setupRV(list : List<RespFetchStudentTransactionHistory.StudentHistory>){
        rvRecentTransactions.layoutManager = LinearLayoutManager(context)
        rvRecentTransactions.adapter = context?.let { RecentTransactionAdpater(it,list,object : EventListeners {}) }
    }
    /**
     * Works out the range from 1 January of the current year to this moment tomorrow, then starts
     * all five revenue fetches with that same range.
     */
    private fun callFetchProductHistoryAPI(){
        val calendar = Calendar.getInstance()
        // Moving forward a day and back again after truncating keeps the year right. On 31
        // December, tomorrow is 1 January of the next year, and stepping back one day returns to
        // 31 December before DAY_OF_YEAR is set to 1.
        calendar.add(Calendar.DAY_OF_WEEK,1)
        val nextDay = calendar.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        calendar.add(Calendar.DAY_OF_WEEK,-1)
        calendar.set(Calendar.DAY_OF_YEAR,1)
        start = calendar.timeInMillis.getUTCdate()
        // end is tomorrow at the current time, so all of today falls inside the range.
        end =  nextDay.getUTCdate()
        mainViewModel.fetchProductPurchaseTotals(start,end,false)
        mainViewModel.fetchTransactionHistory(start,end,false)
        mainViewModel.fetchDateWiseDataForChart(start,end)
        mainViewModel.fetchLastWeekRevenueAmount(start,end)
        mainViewModel.fetchLastWeekProductSold(start,end)
    }
    /**
     * The fees path asks for "thisYear" by name and leaves start and end unset.
     */
    private fun callFetchMonthlyFeesApi() {
        mainViewModel.fetchTotalRevenue("thisYear")
        mainViewModel.fetchRevenueFromStudent("thisYear")
        mainViewModel.fetchTotalPendingRevenue("thisYear")
        mainViewModel.fetchChartwiseRevenue("thisYear")
        mainViewModel.fetchStudentFeesTransaction("thisYear")
    }
    /**
     * The result arrives through sendPushNotificationResponse, whose observer shows the
     * confirmation message.
     */
    private fun callNotifyStudentsAPI() {
        mainViewModel.sendPushNotificationForCart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on fragment destroy, which comes after the view-scoped observers were removed with
        // viewLifecycleOwner.
        mainViewModel.disposeElements()

    }
}
