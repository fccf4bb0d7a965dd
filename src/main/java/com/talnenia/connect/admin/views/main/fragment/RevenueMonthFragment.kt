/*
 * Shows one month of either fee figures or product-purchase figures on an admin screen, chosen by
 * the "type" argument. onViewCreated sends a batch of MainViewModel requests for that mode. It
 * then registers observers on the view lifecycle, and these write totals, percent changes, a
 * transaction list and a per-day bar chart as results arrive. Revenue mode computes one
 * start-to-end range and keeps it in start and end, so the view-all button can pass the same range
 * on. setupBarChart turns day/amount pairs into one bar per day of the current month and runs
 * again on every chart response.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.annotation.SuppressLint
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
import com.talnenia.connect.admin.model.revenue.RespStudentFeesTransaction
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.TransactionsListActivity
import com.talnenia.connect.admin.views.main.adapter.FeeTransactionAdapter
import com.talnenia.connect.admin.views.main.adapter.RecentTransactionAdpater
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.getMonthName
import com.talnenia.connect.utils.getUTCdate
import com.talnenia.connect.utils.getYear
import java.util.Calendar
import org.koin.android.ext.android.inject

/**
 * The no-argument primary constructor must stay: Android recreates fragments through it, and the
 * mode then comes back from the saved arguments bundle instead of from a constructor parameter.
 */
class RevenueMonthFragment() : Fragment() {
    /**
     * Puts the mode into arguments instead of a field so it survives recreation. Only "fees" and
     * "revenue" send requests in onViewCreated; any other value loads nothing but still registers
     * every observer.
     */
    constructor(type: String) : this() { arguments = Bundle().apply { putString("type", type) } }
    /**
     * Read on every access. It throws if the fragment was built with the no-argument constructor
     * and "type" was never put into its arguments, so callers must use the one-argument
     * constructor.
     */
    val type: String get() = requireArguments().getString("type")!!
    private val mainViewModel: MainViewModel by inject()
    private val utils: Utils by inject()

    /**
     * Written only by callFetchProductHistoryAPI and read when the view-all button starts
     * TransactionsListActivity, so the list screen asks for the same range as the totals and the
     * chart here.
     */
    private var start = ""
    private var end = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_month_revenue, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each branch only chooses which requests to send and, for fees, relabels the two headline
        // fields. The observers below are the same in both modes and write into the same text
        // views, so tvTotalRevenue and tvProductSold show whatever the requested endpoints return.
        if (type == "fees") {
            callFetchMonthlyFeesApi()
            requireView().findViewById<TextView>(R.id.tvHeadingTotalRevenue).text =
                "Total Revenue"
            requireView().findViewById<TextView>(R.id.tvHeadingProductSold).text =
                "Pending Fees"
            requireView().findViewById<MaterialCardView>(R.id.materialCardView2).visibility = View.GONE
        } else if (type == "revenue") {
            callFetchProductHistoryAPI()

        }


        // The chart shows zero bars until dateWiseRevenueResponse fills it, and it is drawn
        // whichever type is set.
        setupBarChart(emptyList())

        requireView().findViewById<TextView>(R.id.tvNotifyStudents).setOnClickListener {
            callNotifyStudentsAPI()
        }



        // Keeps only the part before the first dot of the formatted amount, so a formatted value
        // such as 1,234.50 shows as 1,234. A null response shows the formatted 0.
        mainViewModel.totalRevenueSuccess().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it?.totalRevenue ?: 0).split(".")[0]
        }

        // In fees mode tvProductSold is the field headed Pending Fees.
        mainViewModel.pendingStudentsFeesSuccess().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvProductSold).text =
                TextUtils.getIndianCurrencyFormat(it?.totalPendingFees ?: 0).split(".")[0]
        }
        // Fees mode fills rvRecentTransactions here, while revenue mode fills the same list
        // through setupRV; whichever runs last replaces the other's adapter.
        mainViewModel.studentFeesTransactionSuccess().observe(viewLifecycleOwner) {
            setupTransactionRV(it)
        }

        mainViewModel.chartWiseRevenueSuccess().observe(viewLifecycleOwner) {
        }


        // All three revenue-mode headline numbers come from this one response, and a null response
        // shows 0 in each field. In revenue mode the headings keep their layout text, because only
        // fees mode rewrites them.
        mainViewModel.fetchProductPurchaseTotalsResponse().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.tvTotalRevenue).text =
                TextUtils.getIndianCurrencyFormat(it?.totalAmount ?: 0).split(".")[0]
            requireView().findViewById<TextView>(R.id.tvProductSold).text =
                "${it?.totalProductCount ?: 0}"
            requireView().findViewById<TextView>(R.id.tvNumCartItems).text =
                "${it?.totalItemsInStudentCart ?: 0}"
        }

        // A null response changes nothing, while an empty or null history shows the no-items block
        // and hides the view-all button. The click listener is set again on every non-empty
        // emission, replacing the previous one, and it reads start and end at click time, not at
        // emission time.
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
                    requireView().findViewById<MaterialButton>(R.id.btnViewAll).setOnClickListener {
                        val intent = Intent(context, TransactionsListActivity::class.java)
                        intent.putExtra("start", start)
                        intent.putExtra("end", end)
                        startActivity(intent)
                    }
                }
            }

        }

        // A null response leaves the chart as it was. An empty month hides the chart area, its
        // heading and the statement button, yet still draws the fixed sample from
        // getMonthDummyData into the hidden chart, so showing llChart again would reveal sample
        // bars, not real ones.
        mainViewModel.dateWiseRevenueResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                val monthlyCount = it.monthlyCount ?: listOf()
                if (monthlyCount.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.textView7).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llChart).visibility = View.GONE
                    requireView().findViewById<MaterialButton>(R.id.btnDownloadStatement).visibility =
                        View.GONE
                    setupBarChart(getMonthDummyData())
                } else {
                    requireView().findViewById<TextView>(R.id.textView7).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llChart).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btnDownloadStatement).visibility =
                        View.VISIBLE
                    setupBarChart(monthlyCount)
                }
            }

        }
        // Shows the progress bar while the loader value is true and removes it from the layout
        // otherwise.
        mainViewModel.getProductPurchaseHistoryLoader().observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbTransactions).visibility =
                if (it) View.VISIBLE else View.GONE
        }
        // Shows the same message for every emission; the contents of the response are never read.
        mainViewModel.sendPushNotificationResponse().observe(viewLifecycleOwner) {
            utils.showMessage("Notification sent")
        }
        mainViewModel.fetchLastWeekRevenueAmountResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                // A missing value counts as 0, which takes the positive branch and shows +0%.
                // toInt truncates toward zero, so 12.7 shows +12% and -3.9 shows -3%. The minus
                // sign comes from the number itself, which is why only the positive branch adds a
                // sign.
                val num = it.totalRevenueProft ?: 0.0

                requireView().findViewById<TextView>(R.id.tvRevenueCompare).run {
                    if (num >= 0) {
                        setTextColor(resources.getColor(R.color.progress_color))
                        text = "+${num.toInt()}%"
                        TextUtils.leftDrawable(this, R.drawable.ic_statistics_positive, 24)
                    } else {
                        setTextColor(resources.getColor(R.color.admin_red_color))
                        text = "${num.toInt()}%"
                        TextUtils.leftDrawable(this, R.drawable.ic_statistics_negative, 24)
                    }
                }

            }
        }
        mainViewModel.fetchLastWeekProductSoldResponse().observe(viewLifecycleOwner) {
            if (it != null) {
                // Follows the same rule as the revenue comparison above, but the value is printed
                // as it is, with no truncation. A missing value also shows +0% in the positive
                // color.
                val num = it.totalProductSold ?: 0
                requireView().findViewById<TextView>(R.id.tvSellCompare).run {
                    if (num >= 0) {
                        setTextColor(resources.getColor(R.color.progress_color))
                        text = "+${num}%"
                        TextUtils.leftDrawable(this, R.drawable.ic_statistics_positive, 24)
                    } else {
                        setTextColor(resources.getColor(R.color.admin_red_color))
                        text = "${num}%"
                        TextUtils.leftDrawable(this, R.drawable.ic_statistics_negative, 24)
                    }
                }

            }
        }

        // Errors from any request are shown through utils. No field is reset, so values that
        // arrived earlier stay on screen.
        mainViewModel.revenueError().observe(viewLifecycleOwner) {
            utils.showError(it)
        }

    }

    /**
     * Rebuilds the whole chart on every call: a new renderer, a fresh 500 ms Y animation, new data
     * and new axis settings. The number of bars always comes from today's month and not from
     * dataList, so entries for days past the current month's length are never drawn.
     */
    private fun setupBarChart(dataList: List<RespDateWiseRevenue.MonthlyCount>) {
        val chartview = requireView().findViewById<BarChart>(R.id.barChartRevenueMonth)
        // The renderer is tied to this chart's animator and viewport handler, and it replaces the
        // chart's own renderer before the data is set.
        val customBarChart =
            CustomBarChartRender(
                chartview, chartview.animator, chartview.viewPortHandler
            )
        customBarChart.setRadius(8)
        chartview.renderer = customBarChart
        chartview.animateY(500, Easing.EaseInOutCubic)


        var bottomLabelLastPosition = 0f
        var monthDays: ArrayList<String> = arrayListOf()


        // Only the three-letter names listed below choose 31 or 30 days. Any other value from
        // getMonthName falls to the last branch, which picks 29 or 28.
        val monthNowString = getMonthName(System.currentTimeMillis())

        if (monthNowString == "Jan" || monthNowString == "Mar" || monthNowString == "May" || monthNowString == "Jul" || monthNowString == "Aug" || monthNowString == "Oct" || monthNowString == "Dec") {
            monthDays = arrayListOf(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23",
                "24",
                "25",
                "26",
                "27",
                "28",
                "29",
                "30",
                "31"
            )
            bottomLabelLastPosition = 31f
        } else if (monthNowString == "Apr" || monthNowString == "Jun" || monthNowString == "Sep" || monthNowString == "Nov") {
            monthDays = arrayListOf(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23",
                "24",
                "25",
                "26",
                "27",
                "28",
                "29",
                "30"
            )
            bottomLabelLastPosition = 30f
        } else {
            val currentYear = getYear(System.currentTimeMillis())
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = currentYear.toInt()
            // In java.util.Calendar's Gregorian calendar a leap year has 366 days, so days > 365
            // chooses 29 labels and any other year chooses 28.
            val days = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
            if (days > 365) {
                monthDays = arrayListOf(
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    "9",
                    "10",
                    "11",
                    "12",
                    "13",
                    "14",
                    "15",
                    "16",
                    "17",
                    "18",
                    "19",
                    "20",
                    "21",
                    "22",
                    "23",
                    "24",
                    "25",
                    "26",
                    "27",
                    "28",
                    "29"
                )
                bottomLabelLastPosition = 29f
            } else {
                monthDays = arrayListOf(
                    "1",
                    "2",
                    "3",
                    "4",
                    "5",
                    "6",
                    "7",
                    "8",
                    "9",
                    "10",
                    "11",
                    "12",
                    "13",
                    "14",
                    "15",
                    "16",
                    "17",
                    "18",
                    "19",
                    "20",
                    "21",
                    "22",
                    "23",
                    "24",
                    "25",
                    "26",
                    "27",
                    "28"
                )
                bottomLabelLastPosition = 28f
            }
        }

        // sum the amounts per day
        val sumDataEntry: MutableMap<String, Float?> = mutableMapOf()
        // Days are keyed by their string, so they must be unpadded ("3", not "03") to match
        // monthDays. A null day becomes "", which matches no label and is dropped. Repeated days are
        // summed: two entries for "3" with 15000 and 20100 give one bar of 35100.
        dataList.forEach {
            val id = it?.day ?: ""
            if (sumDataEntry.containsKey(id)) {
                // Adding the Int amount to the Float total keeps a Float. A null amount adds 0, so
                // the day's key still exists and draws the total so far.
                sumDataEntry[id] = sumDataEntry[id]?.plus(it?.amount ?: 0)
            } else {
                sumDataEntry[id] = (it?.amount ?: 0).toFloat()
            }
        }

        val values = ArrayList<BarEntry>()

        // Bar i sits at i + 0.5 and shows the total for monthDays[i]. With 30 days, i runs from 0
        // to 29, so day 1 sits at 0.5 and day 30 at 29.5. Any day with no entry in sumDataEntry
        // gets a 0 bar.
        val modifiedRange = 0f to monthDays.size - 1f
        for (i in modifiedRange.first.toInt()..modifiedRange.second.toInt()) {
            values.add(
                BarEntry(
                    (i.toFloat() + 0.5f),
                    sumDataEntry[monthDays[i]] ?: 0f
                )
            )
        }
        // There must be exactly one label per day, the same count as monthDays, so that label
        // indexes line up with bar positions. Only every third day is printed, for example 1, 4,
        // 7, and the rest are blank.
        var bottomBarLabels: ArrayList<String> = arrayListOf()
        // This test repeats the month test used for monthDays, and both must pick the same branch,
        // so a change to one list of month names needs the same change to the other.
        if (monthNowString == "Jan" || monthNowString == "Mar" || monthNowString == "May" || monthNowString == "Jul" || monthNowString == "Aug" || monthNowString == "Oct" || monthNowString == "Dec") {

            bottomBarLabels = arrayListOf(
                "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "", "16",
                "", "", "19", "", "", "22", "", "", "25", "", "", "28", "", "", "31"
            )
        } else if (monthNowString == "Apr" || monthNowString == "Jun" || monthNowString == "Sep" || monthNowString == "Nov") {
            bottomBarLabels = arrayListOf(
                "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "",
                "", "16", "", "", "19", "", "", "22", "", "", "25",
                "", "", "28", "", ""
            )
        } else {
            // The year length is worked out again here the same way as above, so the label count
            // matches the bar count chosen earlier.
            val currentYear = getYear(System.currentTimeMillis())
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = currentYear.toInt()
            val days = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
            if (days > 365) {
                bottomBarLabels = arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "",
                    "", "16", "", "", "19", "", "", "22", "", "", "25",
                    "", "", "28", ""
                )
            } else {
                bottomBarLabels = arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "",
                    "", "16", "", "", "19", "", "", "22", "", "", "25",
                    "", "", "28"
                )
            }
        }


        val barDataSet = BarDataSet(values, "")

        val data = BarData(barDataSet)
        data.setValueTextSize(12f)
        chartview.data = data


        chartview.description.isEnabled = false

        chartview.setDragEnabled(true)
        chartview.setDrawBorders(false)
        // Must come after chartview.data is assigned above, because it acts on that data object.
        chartview.getData().setHighlightEnabled(false);
        chartview.setPinchZoom(true);

        chartview.setDrawGridBackground(false);

        chartview.setDrawValueAboveBar(false);
        // show every day of the month at once
        chartview.setVisibleXRange(bottomLabelLastPosition, bottomLabelLastPosition);

        chartview.setBorderColor(resources.getColor(R.color.border_color_chart));

        val xAxis = chartview.xAxis
        // The labels are looked up by x value as indexes into bottomBarLabels, and labelCount asks
        // for one label per day. Centered labels with granularity 1 put each label beside the bar
        // of its day instead of at the grid line between days.
        xAxis.valueFormatter = IndexAxisValueFormatter(bottomBarLabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = bottomBarLabels.size

        // Starting the axis at 0 leaves half a unit of space before the first bar at 0.5, which
        // matches the half unit after the last bar at the day count minus 0.5.
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)


        // Hides the number printed on each bar. The setting belongs to each data set, so it loops
        // over every set in the data assigned above.
        for (set in chartview.data.dataSets) set.setDrawValues(false)


        chartview.axisRight.isEnabled = false
        val leftAxis = chartview.axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(
            true
        )
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)

        leftAxis.setDrawAxisLine(false)


        //legend
        val legend = chartview.legend
        legend.isEnabled = false






        // The color is set on the data set after the data set is attached to the chart, and the
        // invalidate below makes the chart redraw with it.
        barDataSet.color = resources.getColor(R.color.mainblue)

        chartview.invalidate()
    }

    /**
     * Builds a fixed sample month for when the real response has no days. Several days repeat, so
     * after summing in setupBarChart day 15 shows 15000 + 19000 = 34000 and day 20 shows 8000 +
     * 8000 = 16000. Days 24 onward have no entry and draw 0.
     */
    private fun getMonthDummyData(): ArrayList<RespDateWiseRevenue.MonthlyCount> {
        val dummyChartMonth = 15000
        val dummyChartMonth1 = 18000
        val dummyChartMonth2 = 500
        val dummyChartMonth3 = 20100
        val dummyChartMonth4 = 19000
        val dummyChartMonth5 = 8000
        val dummyChartMonth6 = 5000
        val dummyList: ArrayList<RespDateWiseRevenue.MonthlyCount> = arrayListOf()
        dummyList.add(RespDateWiseRevenue.MonthlyCount("3", dummyChartMonth))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("1", dummyChartMonth1))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("2", dummyChartMonth2))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("3", dummyChartMonth3))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("4", dummyChartMonth4))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("5", dummyChartMonth5))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("6", dummyChartMonth6))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("7", dummyChartMonth))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("8", dummyChartMonth1))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("9", dummyChartMonth2))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("10", dummyChartMonth3))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("11", dummyChartMonth4))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("12", dummyChartMonth5))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("13", dummyChartMonth5))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("14", dummyChartMonth6))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("15", dummyChartMonth))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("16", dummyChartMonth1))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("17", dummyChartMonth2))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("18", dummyChartMonth3))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("19", dummyChartMonth4))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("20", dummyChartMonth5))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("21", dummyChartMonth6))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("22", dummyChartMonth))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("23", dummyChartMonth1))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("15", dummyChartMonth4))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("16", dummyChartMonth5))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("17", dummyChartMonth6))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("18", dummyChartMonth))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("19", dummyChartMonth1))
        dummyList.add(RespDateWiseRevenue.MonthlyCount("20", dummyChartMonth5))
        return dummyList
    }

    /**
     * Replaces both the layout manager and the adapter of rvRecentTransactions on every call. If
     * the fragment has no context, the adapter becomes null and the list shows nothing.
     */
    private fun setupRV(it: List<RespFetchStudentTransactionHistory.StudentHistory>) {
        requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).adapter =
            context?.let { context ->
                RecentTransactionAdpater(context, it, object : EventListeners {})
            }
    }

    /**
     * Fills the same RecyclerView as setupRV, but hands the whole fees response to
     * FeeTransactionAdapter. The same null-context rule applies.
     */
    private fun setupTransactionRV(respStudentFeesTransaction: RespStudentFeesTransaction) {
        requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).adapter =
            context?.let { context ->
                FeeTransactionAdapter(
                    context,
                    respStudentFeesTransaction,
                    object : EventListeners {}
                )
            }
    }


    /**
     * The range runs from the first of the month to this moment plus one day, and both ends are
     * formatted by getUTCdate. The day is taken back after truncating, so start is the first of
     * today's month, also on its last day.
     */
    private fun callFetchProductHistoryAPI() {
        // end is this moment plus one day, taken before truncation. At 14:30 on the 15th, end is
        // 14:30 on the 16th; truncating gives 00:00 on the 16th, stepping back gives the 15th, and
        // setting the day gives 00:00 on the 1st as start.
        val now = Calendar.getInstance()
        now.add(Calendar.DAY_OF_WEEK, 1)
        val endOfTheDay = now.timeInMillis

        now[Calendar.HOUR_OF_DAY] = 0
        now.clear(Calendar.MINUTE)
        now.clear(Calendar.SECOND)
        now.clear(Calendar.MILLISECOND)
        now.add(Calendar.DAY_OF_WEEK, -1)
        now[Calendar.DAY_OF_MONTH] = 1

        // start and end must be set before the five requests below, which all use the same pair,
        // and before any view-all click reads them.
        start = getUTCdate(now.timeInMillis)
        end = getUTCdate(endOfTheDay)

        mainViewModel.fetchProductPurchaseTotals(start, end, false)
        mainViewModel.fetchTransactionHistory(start, end, false)
        mainViewModel.fetchDateWiseDataForChart(start, end)
        mainViewModel.fetchLastWeekRevenueAmount(start, end)
        mainViewModel.fetchLastWeekProductSold(start, end)

    }

    /**
     * Every request names the "thisMonth" period instead of a range, so nothing is computed here
     * and start and end are left untouched.
     */
    private fun callFetchMonthlyFeesApi() {
        mainViewModel.fetchTotalRevenue("thisMonth")
        mainViewModel.fetchRevenueFromStudent("thisMonth")
        mainViewModel.fetchTotalPendingRevenue("thisMonth")
        mainViewModel.fetchChartwiseRevenue("thisMonth")
        mainViewModel.fetchStudentFeesTransaction("thisMonth")

    }

    /**
     * Sends no arguments. Its only visible result in this fragment is the message shown by the
     * sendPushNotificationResponse observer.
     */
    private fun callNotifyStudentsAPI() {
        mainViewModel.sendPushNotificationForCart()
    }




    /**
     * Runs when the fragment itself is destroyed. By then the view-scoped observers have already
     * been removed by viewLifecycleOwner, so disposeElements cannot trigger any of them.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainViewModel.disposeElements()
    }
}
