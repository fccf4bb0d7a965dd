/*
 * Shows one week of fee figures. When the view is created it asks the injected view model for
 * total revenue, pending fees, the latest transactions and chart data, all with the range key
 * "thisWeek", and draws a placeholder bar chart at once. Results arrive through observers tied to
 * the view lifecycle, and each observer writes into one part of the layout: currency text, the
 * transactions list or its empty state, or the chart. The list and the chart are rebuilt from
 * scratch on every emission. When the fragment is destroyed, the view model's disposeElements is
 * called.
 */
package com.talnenia.connect.admin.views.feedashboard.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransChart
import com.talnenia.connect.admin.model.feedashboard.RespFetchFeeTransactions
import com.talnenia.connect.admin.views.feedashboard.activity.LatestTransactionListActivity
import com.talnenia.connect.admin.views.feedashboard.adapter.LatestTransactionsAdapter
import com.talnenia.connect.admin.views.feedashboard.viewmodel.FeeDashboardViewModel
import com.talnenia.connect.utils.CustomBarChartRender
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

/**
 * Holds no data of its own; every figure on screen comes from the view model's responses.
 */
class FeeWeekFragment : Fragment() {

    /**
     * Koin resolves this lazily, on first access, which here is the first API call in
     * onViewCreated.
     */
    private val feeDashboardViewModel: FeeDashboardViewModel by inject()
    private val utils : Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_week_fee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The four requests are sent before any observer below is registered.
        callFetchTotalRevenueAPI()
        callFetchPendingFeesAPI()
        callFetchLatestTransactionsAPI()
        callFetchChartData()

        // Draws placeholder values so the chart area is not blank while the real chart request is
        // in flight; a non-empty response later redraws it.
        setupBarChart(getWeekDummyData())

        //for notify button
        view.findViewById<TextView>(R.id.tvNotifyStudents).setOnClickListener {
            // Sends the notification for the same "thisWeek" range; the outcome is shown by the
            // notify-response observer further down.
            callNotifyStudentsAPI()
        }

        //for common error
        feeDashboardViewModel.feeError.observe(viewLifecycleOwner, Observer {
            utils.showError(it)
        })

        //for loader
        feeDashboardViewModel.feeLoader.observe(viewLifecycleOwner, Observer {
            // One progress bar, pbTransactions, follows the single shared loader flag, whichever
            // request set it.
            if(it){
                ViewUtils.show(view.findViewById(R.id.pbTransactions))
            }else{
                ViewUtils.hide(view.findViewById(R.id.pbTransactions))
            }
        })

        //when total revenue response
        feeDashboardViewModel.fetchTotalRevenueResponse().observe(viewLifecycleOwner, Observer {
            // A null total is shown as the formatted value of 0.0 instead of leaving the previous
            // text.
            view.findViewById<TextView>(R.id.tvTotalRevenue).text = TextUtils.getIndianCurrencyFormat(it.totalRevenue ?: 0.0)
        })

        //when pending fees response
        feeDashboardViewModel.fetchPendingFeesResponse().observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.tvPendingFees).text = TextUtils.getIndianCurrencyFormat(it.totalPendingFees ?: 0.0)
        })

        //when notify students response
        feeDashboardViewModel.notifyPendingFeeStudentsResponse().observe(viewLifecycleOwner, Observer {
            // A null message is passed on as an empty string.
            utils.showMessage(it.message ?: "")
        })

        //when fetch transactions response
        feeDashboardViewModel.fetchFeeTransactionsResponse().observe(viewLifecycleOwner, Observer {
            // A null list becomes an empty one, which makes setupRV show the no-items state.
            setupRV(it.latestTransactions ?: emptyList())
        })

        //when fetch chart response
        feeDashboardViewModel.fetchFeeTransChartResponse().observe(viewLifecycleOwner, Observer {
            val rangedData = it.rangedData
            // When rangedData is null, nothing here runs and the chart keeps whatever it last
            // drew.
            if (rangedData != null) {
                if(rangedData.isEmpty()){
                    // With an empty list, the chart title and container are hidden, and dummy data
                    // is drawn behind them so the chart still holds seven bars.
                    ViewUtils.hide(view.findViewById(R.id.textView7))
                    ViewUtils.hide(view.findViewById(R.id.llChart))
                    setupBarChart(getWeekDummyData())
                }
                else {
                    ViewUtils.show(view.findViewById(R.id.textView7))
                    ViewUtils.show(view.findViewById(R.id.llChart))
                    setupBarChart(rangedData)
                }
            }
        })
    }

    //fetch total revenue
    private fun callFetchTotalRevenueAPI(){
        // Every request in this fragment uses the same "thisWeek" key, and the view-all screen
        // receives it too.
        feeDashboardViewModel.getTotalFeeRevenue("thisWeek")
    }

    //fetch pending fees
    private fun callFetchPendingFeesAPI(){
        feeDashboardViewModel.getPendingFees("thisWeek")
    }

    //Notify students api
    private fun callNotifyStudentsAPI(){
        feeDashboardViewModel.notifyPendingFeeStudents("thisWeek")
    }

    //fetch latest transactions
    private fun callFetchLatestTransactionsAPI(){
        feeDashboardViewModel.getFeeTransactions("thisWeek", 4)
    }

    //fetch transaction data
    private fun callFetchChartData(){
        feeDashboardViewModel.getFeeTransactionChart("thisWeek")
    }

    //to setup recent transactions
    private fun setupRV(transactions : List<RespFetchFeeTransactions.LatestTransaction>){
        if(transactions.isEmpty()){
            // In the empty state the view-all button is hidden as well, so the full list cannot be
            // opened from here.
            ViewUtils.show(requireView().findViewById(R.id.llNoItemError))
            ViewUtils.hide(requireView().findViewById(R.id.rvRecentTransactions))
            ViewUtils.hide(requireView().findViewById(R.id.btnViewAll))
        }
        else{
            ViewUtils.show(requireView().findViewById(R.id.btnViewAll))
            // The listener is set again on each emission and replaces the earlier one.
            requireView().findViewById<MaterialButton>(R.id.btnViewAll).setOnClickListener {
                startActivity(Intent(context, LatestTransactionListActivity::class.java).apply {
                    // The list screen reads the range from the "date_range" extra, so it shows the
                    // same week as this fragment.
                    this.putExtra("date_range","thisWeek")
                })
            }
            ViewUtils.hide(requireView().findViewById(R.id.llNoItemError))
            ViewUtils.show(requireView().findViewById(R.id.rvRecentTransactions))
            // A new layout manager and adapter are created on every response. If the fragment has
            // no context, the adapter is set to null.
            requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvRecentTransactions).adapter = context?.let {
                LatestTransactionsAdapter(
                    it,
                    transactions,
                    FeeWeekFragmentEventListeners(
                        transactions = transactions,
                        fragment = this)
                    )}
        }
    }

    //to set bar chart data
    private fun setupBarChart(dataList : List<RespFetchFeeTransChart.RangedData>) {

        // Swaps the chart's default renderer for CustomBarChartRender with radius 8. The chart's
        // own animator and viewport handler are passed so the animation and scaling keep working.
        val barChartRenderer : CustomBarChartRender = CustomBarChartRender(requireView().findViewById<BarChart>(R.id.barChartFeeWeek), requireView().findViewById<BarChart>(R.id.barChartFeeWeek).animator, requireView().findViewById<BarChart>(R.id.barChartFeeWeek).viewPortHandler)
        barChartRenderer.setRadius(8)
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).renderer = barChartRenderer
        // Because the whole chart is reconfigured on each call, this 500 ms rise animation replays
        // every time data arrives.
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).animateY(500, Easing.EaseInOutCubic)
        val labels = arrayListOf<String>("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        val entries = ArrayList<BarEntry>()
        // Bar x positions depend only on list order: element 0 is drawn as Sun and element 6 as
        // Sat, whatever label each RangedData carries. Days past the end of a shorter list get 0,
        // and items past the seventh are ignored. Each bar sits at x+0.5 (Sun 0.5 … Sat 6.5) so it
        // lands between whole units, where the centred labels are drawn.
        for(x in 0..labels.size-1) entries.add(BarEntry(x+0.5f,dataList.getOrNull(x)?.y?.toFloat() ?:0.0f))
        // The empty dataset label is never seen because the legend is disabled further down.
        val dataset = BarDataSet(entries, "")
        val data = BarData(dataset)
        data.setValueTextSize(12f)
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).data = data
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).description.isEnabled = false;

        //for enabling drag or moving of bar chart
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).isDragEnabled = true
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setDrawBorders(false)

        //for disable highlight bar when bar is pressed
        val barData: BarData = requireView().findViewById<BarChart>(R.id.barChartFeeWeek).getData()
        barData.setHighlightEnabled(false)

        //for enabling pinch zoom
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setPinchZoom(true)
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setDrawGridBackground(false)

        //for drawing text value inside bars
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setDrawValueAboveBar(false)
        // Fixes the visible span at exactly 7 x-units, one per day, even though drag and pinch
        // zoom are enabled. It is called after the data is set because MPAndroidChart computes the
        // range from the current data.
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setVisibleXRange(7f,7f)
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).setBorderColor(resources.getColor(R.color.border_color_chart))

        //for manage x axis constraints
        val xAxis = requireView().findViewById<BarChart>(R.id.barChartFeeWeek).xAxis

        //for setting char label values
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        // Granularity 1, centred labels and a minimum of 0 put each label between whole units. For
        // example, "Sun" (index 0) appears under the bar at 0.5 and "Sat" under the bar at 6.5.
        xAxis.granularity = 1f
        xAxis.setGranularityEnabled(true)
        xAxis.isCenterAxisLabels = true
        // Seven labels, one per day, matching the seven entries built above.
        xAxis.labelCount = labels.size
        xAxis.axisMinimum = 0f
        xAxis.textColor = resources.getColor(R.color.text_color_chart)

        //for x axis grid lines
        xAxis.setDrawGridLines(false)
        xAxis.setDrawGridLinesBehindData(false)
        xAxis.gridColor = resources.getColor(R.color.revenue_bar_chart_color)
        xAxis.setDrawAxisLine(false)

        // Turns off value text for every dataset, so the bars show no numbers.
        for (set in requireView().findViewById<BarChart>(R.id.barChartFeeWeek).data.dataSets) set.setDrawValues(false)

        // turn off right y axis display
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).axisRight.isEnabled = false

        //setup y axis
        val leftAxis = requireView().findViewById<BarChart>(R.id.barChartFeeWeek).axisLeft
        leftAxis.isEnabled = true
        leftAxis.gridColor = resources.getColor(R.color.border_color_chart)
        // Dashed horizontal grid lines from the left axis are drawn behind the bars rather than
        // across them.
        leftAxis.setDrawGridLinesBehindData(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.spaceBottom = 0.1f
        leftAxis.textColor = resources.getColor(R.color.text_color_chart)
        leftAxis.enableGridDashedLine(10f, 10f, 0f) // dashed horizontal grid lines
        leftAxis.setDrawAxisLine(false)
        //y axis constraints
        leftAxis.axisMinimum = 0f

        // hide legend
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).legend.setEnabled(false)

        //bar color
        dataset.color = resources.getColor(R.color.mainblue)
        //refreshing bar chart
        requireView().findViewById<BarChart>(R.id.barChartFeeWeek).invalidate()
    }

    //for setting dummy data
    private fun getWeekDummyData(): ArrayList<RespFetchFeeTransChart.RangedData> {
        // Rising placeholder values, one per day from Sun to Sat, always seven items, so each bar
        // position gets a value.
        val list: ArrayList<RespFetchFeeTransChart.RangedData> = ArrayList()

        list.add(RespFetchFeeTransChart.RangedData("Sun", 10.0))
        list.add(RespFetchFeeTransChart.RangedData("Mon", 20.0))
        list.add(RespFetchFeeTransChart.RangedData("Tue", 30.8))
        list.add(RespFetchFeeTransChart.RangedData("Wed", 40.0))
        list.add(RespFetchFeeTransChart.RangedData("Thu", 50.0))
        list.add(RespFetchFeeTransChart.RangedData("Fri", 60.0))
        list.add(RespFetchFeeTransChart.RangedData("Sat", 70.0))

        return list
    }

    //for disposing elements in view model
    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy, not onDestroyView, so the view model's elements are disposed only
        // when the fragment itself goes away.
        feeDashboardViewModel.disposeElements()
    }
}
