/*
 * Shows this month's fee summary: total revenue, pending fees, the latest transactions and a bar
 * chart of amounts per day. onViewCreated sends every request with the range "thisMonth" through
 * one injected FeeDashboardViewModel. The results arrive through the observers registered right
 * after, which fill the views. Until the chart response arrives, the chart is drawn from built-in
 * sample data. An empty chart response hides the chart section, and the view model's
 * disposeElements runs when the fragment is destroyed.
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
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.getMonthName
import com.talnenia.connect.utils.getYear
import kotlinx.android.synthetic.main.fragment_month_fee.*
import org.koin.android.ext.android.inject
import java.util.Calendar

class FeeMonthFragment : Fragment() {
    /**
     * One view model instance serves every request and observer in this fragment.
     */
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_month_fee, container, false)
    }

    /**
     * Shows the error text from feeError and the message returned after notifying students.
     */
    private val utils: Utils by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The requests go out before the observers below are registered, so the results are read
        // from the view model's responses rather than from these calls.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()
        // Draws sample bars so the chart is not blank while the chart request is in flight.
        setupBarChart(getMonthDummyData())

        // Each tap sends a new notify request, and its reply message is shown by the observer
        // further down.
        tvNotifyStudents.setOnClickListener {
            callNotifyStudentsAPI()
        }

        feeDashboardViewModel.feeError.observe(viewLifecycleOwner, Observer {
            utils.showError(it)
        })

        // feeLoader only toggles the transactions progress bar, pbTransactions.
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner, Observer {
            if (it) ViewUtils.show(pbTransactions) else ViewUtils.hide(pbTransactions)
        })

        feeDashboardViewModel.fetchTotalRevenueResponse()
            .observe(viewLifecycleOwner, Observer {
                // A null total is shown as a formatted 0.0 instead of leaving the old text.
                tvTotalRevenue.text =
                    TextUtils.getIndianCurrencyFormat(it.totalRevenue ?: 0.0)
            })

        feeDashboardViewModel.fetchPendingFeesResponse()
            .observe(viewLifecycleOwner, Observer {
                tvPendingFees.text =
                    TextUtils.getIndianCurrencyFormat(it.totalPendingFees ?: 0.0)
            })

        feeDashboardViewModel.notifyPendingFeeStudentsResponse()
            .observe(viewLifecycleOwner, Observer {
                // A null message is shown as an empty string.
                utils.showMessage(it.message ?: "")
            })

        feeDashboardViewModel.fetchFeeTransactionsResponse()
            .observe(viewLifecycleOwner, Observer {
                // A null list is treated as empty, so setupRV shows the empty state and hides
                // "view all".
                setupRV(it.latestTransactions ?: emptyList())
            })

        feeDashboardViewModel.fetchFeeTransChartResponse()
            .observe(viewLifecycleOwner, Observer {
                // If rangedData is null, nothing changes and the chart keeps whatever it last
                // drew.
                it.rangedData?.let { it1 ->
                    if (it1.isEmpty()) {
                        ViewUtils.hide(textView7)
                        ViewUtils.hide(llChart)
                        // The sample chart is still redrawn here, but its section is hidden, so it
                        // is not seen.
                        setupBarChart(getMonthDummyData())
                    } else {
                        ViewUtils.show(textView7)
                        ViewUtils.show(llChart)
                        setupBarChart(it1)
                    }
                }
            })
    }

    /**
     * The same "thisMonth" range is sent by all five requests and passed to
     * LatestTransactionListActivity, so they must change together.
     */
    private fun callFetchTotalRevenueAPI() {
        feeDashboardViewModel.getTotalFeeRevenue("thisMonth")
    }

    private fun callFetchPendingFeesAPI() {
        feeDashboardViewModel.getPendingFees("thisMonth")
    }

    private fun callNotifyStudentsAPI() {
        feeDashboardViewModel.notifyPendingFeeStudents("thisMonth")
    }

    private fun callFetchLatestTransactionsAPI() {
        feeDashboardViewModel.getFeeTransactions("thisMonth", 4)
    }

    private fun callFetchChartData() {
        feeDashboardViewModel.getFeeTransactionChart("thisMonth")
    }

    /**
     * Runs on every transactions response, so it attaches a new layout manager, adapter and click
     * listener each time. If the fragment has no context, the adapter is set to null.
     */
    private fun setupRV(transactionsList: List<RespFetchFeeTransactions.LatestTransaction>) {
        if (transactionsList.isEmpty()) {
            ViewUtils.show(llNoItemError)
            ViewUtils.hide(rvRecentTransactions)
            ViewUtils.hide(btnViewAll)
        } else {
            ViewUtils.show(btnViewAll)
            btnViewAll.setOnClickListener {
                val intent = Intent(context, LatestTransactionListActivity::class.java)
                // The full list screen receives the same range string under the key "date_range".
                intent.putExtra("date_range", "thisMonth")
                startActivity(intent)
            }
            ViewUtils.hide(llNoItemError)
            ViewUtils.show(rvRecentTransactions)
            rvRecentTransactions.layoutManager = LinearLayoutManager(context)
            rvRecentTransactions.adapter =
                context?.let {
                    LatestTransactionsAdapter(
                        it,
                        transactionsList,
                        LatestTransactionEvents(transactionsList, this)
                    )
                }
        }
    }

    /**
     * Builds one bar per day of the current month. Each incoming item's x text is reduced to its
     * day number and matched to a bar, and equal days are added together.
     */
    private fun setupBarChart(dataList: List<RespFetchFeeTransChart.RangedData?>) {
        val chart: BarChart = barChartFeeMonth
        val barChartRender = CustomBarChartRender(
            chart,
            chart.animator,
            chart.viewPortHandler
        )
        // The custom renderer is created and given radius 8 on every call, replacing any renderer
        // set before.
        barChartRender.setRadius(8)
        chart.renderer = barChartRender

        chart.animateY(500, Easing.EaseInOutCubic)

        val month: String
        val monthDays: ArrayList<String>
        val maxX: Float
        // The month comes from the device clock, not from the data. Any name missing from the two
        // lists below falls to the February branch.
        month = getMonthName(System.currentTimeMillis())

        monthDays = when {
            ("Jan" == month || "Mar" == month || "May" == month || "Jul" == month || "Aug" == month || "Oct" == month || "Dec" == month) -> {
                maxX = 31f
                arrayListOf(
                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                    "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
                    "23", "24", "25", "26", "27", "28", "29", "30", "31"
                )
            }
            ("Apr" == month || "Jun" == month || "Sep" == month || "Nov" == month) -> {
                maxX = 30f
                arrayListOf(
                    "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                    "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                    "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
                )
            }
            else -> {
                // Leap year test: after setting the year, a maximum day of year above 365 means
                // 366 days, so February gets 29 bars instead of 28.
                val year = getYear(System.currentTimeMillis())
                val cal = Calendar.getInstance()
                cal[Calendar.YEAR] = year.toInt()
                if (cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
                    maxX = 29f
                    arrayListOf(
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                        "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
                        "23", "24", "25", "26", "27", "28", "29"
                    )
                } else {
                    maxX = 28f
                    arrayListOf(
                        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                        "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
                        "23", "24", "25", "26", "27", "28"
                    )
                }
            }
        }

        // Sums the amounts per day of month (the part of x before the first space)
        val customValues = mutableMapOf<String?, Float?>()

        // The key is the text before the first space, so "9 Dec" with 5000.0 and "9 Dec" with
        // 1000.0 give key "9" with 6000. The month word is dropped.
        for (index in dataList) {
            if (customValues.containsKey(index?.x?.substringBefore(" "))) {
                customValues[index?.x?.substringBefore(" ") ?: ""] = customValues[index?.x?.substringBefore(" ")]?.plus(index?.y ?: 0.0)?.toFloat()
            } else customValues[index?.x?.substringBefore(" ") ?: ""] = (index?.y ?: 0).toDouble().toFloat()
        }

        val entries = ArrayList<BarEntry>()

        for (value in 0 until monthDays.size) {
            // Bar i sits at x = i + 0.5, so day "1" is centred between 0 and 1. Days with no data
            // get 0. Keys not in monthDays, such as "31" in a 30-day month, are never plotted.
            entries.add(BarEntry(value + 0.5f, customValues[(monthDays[value])] ?: 0f))
        }

        // Labels show every third day (1, 4, 7 ...) with blanks between them. Each list has one
        // entry per day, so IndexAxisValueFormatter lines up with the bar indexes.
        val xAxisLabels: ArrayList<String>
        if ("Jan" == month || "Mar" == month || "May" == month || "Jul" == month || "Aug" == month || "Oct" == month || "Dec" == month) {
            xAxisLabels = arrayListOf(
                "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "",
                "16", "", "", "19", "", "", "22", "", "", "25", "", "", "28", "", "", "31"
            )
        } else if ("Apr" == month || "Jun" == month || "Sep" == month || "Nov" == month) {
            xAxisLabels = arrayListOf(
                "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "",
                "16", "", "", "19", "", "", "22", "", "", "25", "", "", "28", "", ""
            )
        } else {
            val year = getYear(System.currentTimeMillis())
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = year.toInt()
            if (cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
                xAxisLabels = arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "",
                    "16", "", "", "19", "", "", "22", "", "", "25", "", "", "28", ""
                )
            } else {
                xAxisLabels = arrayListOf(
                    "1", "", "", "4", "", "", "7", "", "", "10", "", "", "13", "", "",
                    "16", "", "", "19", "", "", "22", "", "", "25", "", "", "28"
                )
            }
        }

        // The label is empty because the legend is turned off further down.
        val set = BarDataSet(entries, "")
        val data = BarData(set)
        data.setValueTextSize(12f)
        chart.data = data


        chart.description.isEnabled = false
        chart.isDragEnabled = true

        // ----------- Below code is set the Border --------------
        chart.setDrawBorders(false)
        // Tapping a bar does not highlight it.
        chart.data.highlightEnabled = false

        chart.setPinchZoom(true)
        chart.setDrawGridBackground(false)

        chart.setDrawValueAboveBar(false)

        // Equal minimum and maximum fix the visible span at maxX units, the whole month.
        chart.setVisibleXRange(maxX, maxX)

        chart.setBorderColor(resources.getColor(R.color.border_color_chart))

        val xAxis = chart.xAxis
        // Day labels are mapped by index from xAxisLabels.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        // With granularity 1 and axisMinimum 0, centred labels line up with the bars offset by
        // 0.5.
        xAxis.setCenterAxisLabels(true)
        // Asks for one label slot per day. The blank strings keep most of them empty.
        xAxis.labelCount = xAxisLabels.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)


        // The loop variable shadows the data set named set above. There is only one data set here.
        for (set in chart.data.dataSets) {
            set.setDrawValues(false)
        }

        // ------------------ Y axis code --------------------------
        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        val leftAxis: YAxis = chart.axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        // Adds 10% of space below the lowest value. The axis minimum of 0 below still keeps bars
        // starting from zero.
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setDrawAxisLine(false)
        leftAxis.axisMinimum = 0f
        chart.legend.isEnabled = false
        // This set is the BarDataSet from above, since the loop variable's scope has ended. The
        // colour is applied before invalidate redraws the chart.
        set.color = resources.getColor(R.color.mainblue)


        chart.invalidate()
    }


    /**
     * Sample points used before the real response arrives and after an empty one. Only the day
     * numbers count, so they are plotted on the current month's days whatever month is named.
     */
    private fun getMonthDummyData(): ArrayList<RespFetchFeeTransChart.RangedData> {
        val list = arrayListOf<RespFetchFeeTransChart.RangedData>()
        list.add(RespFetchFeeTransChart.RangedData("5 Dec", 40000.0))
        list.add(RespFetchFeeTransChart.RangedData("8 Dec", 10000.0))
        list.add(RespFetchFeeTransChart.RangedData("9 Dec", 5000.0))
        list.add(RespFetchFeeTransChart.RangedData("10 Dec", 6000.0))
        list.add(RespFetchFeeTransChart.RangedData("11 Dec", 5000.0))
        list.add(RespFetchFeeTransChart.RangedData("12 Dec", 5000.0))
        list.add(RespFetchFeeTransChart.RangedData("13 Dec", 6000.0))
        list.add(RespFetchFeeTransChart.RangedData("16 Dec", 2090.0))
        list.add(RespFetchFeeTransChart.RangedData("17 Dec", 2000.0))
        list.add(RespFetchFeeTransChart.RangedData("29 Dec", 15442.5))
        list.add(RespFetchFeeTransChart.RangedData("30 Dec", 1000.0))

        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not when its view is, so observers on a
        // recreated view still use the same view model.
        feeDashboardViewModel.disposeElements()
    }
}
