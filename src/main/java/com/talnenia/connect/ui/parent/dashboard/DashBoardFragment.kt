/*
 * Shows a parent's dashboard: when the view is created it reads the organization id and token from
 * Prefs, posts a dashboard request through UserService, and fills text views and a line chart from
 * the answer. The response callback runs after onCreateView has returned the root view, so it
 * reaches views through requireView() and checks for a null view first. setChart sets up the
 * chart's axes and limit lines, then setData creates or refreshes one data set from the quiz
 * scores, and the three toggle methods each flip one display setting on every data set of that
 * chart. onStart shows the continue button when a studied subject is stored and wires it to open
 * the practice details screen.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.ReqDasboardDetails
import com.talnenia.connect.model.RespDashboardDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.announcements.AnnouncementActivity
import com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class DashBoardFragment : Fragment() {
    lateinit var imgAnnounce: ImageView
    lateinit var btContinue: Button
    /**
     * The request is built with the stored organization id when the fragment is constructed;
     * onCreateView sets orgId again, so each new view sends the value stored at that moment.
     */
    var reqDasboardDetails: ReqDasboardDetails =
        ReqDasboardDetails(Prefs.getString("my_organization", " "))
    /**
     * Assigned only in onResponse on a 200; setChart and setData read it, so they must run only
     * after that assignment.
     */
    lateinit var respDashboardDetails: RespDashboardDetails

    lateinit var tvLessonSubHeading: TextView
    /**
     * Obtained once, when the fragment instance is constructed, and reused for every request it
     * makes.
     */
    val userService: UserService = ApiUtils.getUserService()
    private val utils: Utils by inject()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        imgAnnounce = root!!.findViewById(R.id.imgAnnouce)
        btContinue = root.findViewById(R.id.continueButton)
        tvLessonSubHeading = root.findViewById(R.id.tvLessonSubHeading)
        // The authorization header is the stored token with a Bearer prefix.
        val token = "Bearer " + Prefs.getString("token", " ")
        reqDasboardDetails.orgId = Prefs.getString("my_organization", " ")
        // Both views stay as the layout set them unless a studied id is stored; onStart repeats
        // this check and also sets the subheading text.
        if (Prefs.getString("studied_id", "") != "") {
            btContinue.visibility = View.VISIBLE
            tvLessonSubHeading.visibility = View.VISIBLE

        }
        imgAnnounce.setOnClickListener {
            utils.startNewActivity(context!!, null, AnnouncementActivity::class.java)
        }

        // enqueue returns at once, and the callbacks run later on response or failure, which may
        // be after the view is gone.
        userService.getDashboardDetails(token, reqDasboardDetails)
            .enqueue(object : Callback<RespDashboardDetails> {
                // A network or conversion failure shows only the throwable's message; no view is
                // changed.
                override fun onFailure(call: Call<RespDashboardDetails>, t: Throwable) {
                    utils.showError(t.message)
                }

                override fun onResponse(
                    call: Call<RespDashboardDetails>,
                    response: Response<RespDashboardDetails>
                ) {
                    // The user may have left the dashboard before the answer came; its view is gone.
                    if (view == null) return
                    if (response.code() == 200) {
                        // Only a 200 response updates the dashboard; any other status leaves every
                        // view as the layout set it and shows the server's message.
                        respDashboardDetails = response.body()!!
                        // The chart is built only when at least one quiz score exists, because
                        // setData reads quizScores with !!.
                        if (respDashboardDetails.quizScores != null && respDashboardDetails.quizScores!!.isNotEmpty()) {
                            setChart()
                        }

                        // Sums quizzes over all attempt entries; for example, entries with 2 and 3
                        // quizzes show "5", and no entries show "0". Each entry and its quizzes
                        // must be non-null or !! throws.
                        var totalQuiz = 0
                        if (respDashboardDetails.attempts != null && respDashboardDetails.attempts!!.isNotEmpty()) {
                            for (i in 0..respDashboardDetails.attempts!!.size - 1) {
                                totalQuiz += respDashboardDetails.attempts!![i]!!.quizzes!!
                            }
                        }
                        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvAttempt).text =
                            totalQuiz.toString()

                        // The fees view changes only when the list has entries; it then shows the
                        // first entry's due value followed by "/-", so a due of 1200 shows
                        // "1200/-".
                        if (respDashboardDetails.feesRemaining != null && respDashboardDetails.feesRemaining!!.isNotEmpty()) {
                            if (respDashboardDetails.feesRemaining!!.size > 0) {
                                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvFees).text =
                                    respDashboardDetails.feesRemaining!![0]!!.due.toString() + "/-"
                            } else {
                                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvFees).text = "No Details"
                            }
                        }


                        // Integer division truncates: 3 present out of 4 entries gives 100*3/4 =
                        // 75, shown as "75%", and 2 of 3 gives 66. The text is rewritten on each
                        // pass, so the value after the last entry is the one that stays.
                        if (respDashboardDetails.attendance != null && respDashboardDetails.attendance!!.isNotEmpty()) {
                            val perdayAttendance: Int = respDashboardDetails.attendance!!.size
                            var totalPresent: Int = 0
                            for (i in 0..respDashboardDetails.attendance!!.size - 1) {
                                if (respDashboardDetails.attendance!![i]!!.present!!) {
                                    totalPresent++
                                }
                                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvAttendancepercent).text =
                                    (100 * totalPresent / perdayAttendance).toString() + "%"
                            }
                        }


                        // Sums quizzes over the doubts list; the total is shown in tvDoubts_one.
                        var unAttemptedQuizes = 0
                        if (respDashboardDetails.doubts != null && respDashboardDetails.doubts!!.isNotEmpty()) {
                            for (i in 0..respDashboardDetails.doubts!!.size - 1) {
                                unAttemptedQuizes += respDashboardDetails.doubts!![i]!!.quizzes!!
                            }
                        }
                        var doubts = 0
                        // Both doubt counts are shown only when answers has entries; if answers is
                        // null or empty, neither view changes, even when doubts has entries.
                        if (respDashboardDetails.answers != null && respDashboardDetails.answers!!.isNotEmpty()) {
                            for (i in 0..respDashboardDetails.answers!!.size - 1) {
                                doubts += respDashboardDetails.answers!![i]!!.quizzes!!
                            }
                            requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDoubts_one).text =
                                unAttemptedQuizes.toString()
                            requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvDoubts_two).text =
                                doubts.toString()
                        }

                        // Shows the stored subject name, or "Start Practicing" when none is
                        // stored.
                        requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvLessonName).text =
                            Prefs.getString("subject_studied", "Start Practicing")

                    } else {
                        // The non-200 response is wrapped in an HttpException so
                        // utils.errorMessage can build the text from it.
                        utils.showError(utils.errorMessage(HttpException(response)))
                    }

                }
            })

        return root
    }

    /**
     * Styles the chart, then fills and adjusts it through setData and the toggles; requireView()
     * means it may only run while the fragment's view exists.
     */
    fun setChart() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        chart.setBackgroundColor(Color.WHITE)
        chart.getDescription().setEnabled(false)
        chart.setTouchEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setDragEnabled(true)
        chart.setScaleEnabled(true)
        chart.xAxis.setDrawGridLines(false)
        chart.axisLeft.setDrawGridLines(false)
        chart.axisRight.setDrawGridLines(false)
        chart.setPinchZoom(true)
        var llXAxis: LimitLine?
        val xAxis = chart.xAxis
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        val leftAxis = chart.axisLeft
        chart.axisRight.isEnabled = false
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        // The left axis is fixed to the range -5 to 20 whatever the scores are; the right axis is
        // hidden.
        leftAxis.axisMaximum = 20f
        leftAxis.axisMinimum = -5f

        llXAxis = LimitLine(9f, "Index 10")
        llXAxis.lineWidth = 4f
        llXAxis.enableDashedLine(10f, 10f, 0f)
        llXAxis.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        llXAxis.textSize = 10f

        val ll1 = LimitLine(150f, "Upper Limit")
        ll1.lineWidth = 4f
        ll1.enableDashedLine(10f, 10f, 0f)
        ll1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        ll1.textSize = 10f

        val ll2 = LimitLine(-30f, "Lower Limit")
        ll2.lineWidth = 4f
        ll2.enableDashedLine(10f, 10f, 0f)
        ll2.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        ll2.textSize = 10f
        // Limit lines are drawn beneath the data line so they never cover it.
        leftAxis.setDrawLimitLinesBehindData(true)
        xAxis.setDrawLimitLinesBehindData(true)
        leftAxis.addLimitLine(ll1)
        leftAxis.addLimitLine(ll2)
        // Data must be set before the toggles run, since each one iterates chart.data.dataSets and
        // needs chart.data to be non-null.
        setData(8, 9f)
        // Each toggle inverts the setting it finds, so the result depends on the state the set is
        // in; calling setChart again flips all three back.
        toggelcircle()
        toggelecubic()
        toggleValues()
        chart.getLegend().setForm(Legend.LegendForm.LINE)
    }

    private fun setData(count: Int, range: Float) {
        val values = ArrayList<Entry>()

        // X is the entry's index and Y its totalMarks; for example, scores of 12 and 15 give
        // points (0, 12) and (1, 15). Each score and its totalMarks must be non-null.
        val listSizes = respDashboardDetails.quizScores!!.size
        if (listSizes > 0) {
            for (i in 0 until listSizes) {
                values.add(
                    Entry(
                        i.toFloat(), respDashboardDetails.quizScores!![i]!!.totalMarks!!.toFloat(),
                        resources.getDrawable(R.drawable.ic_launcher_background)
                    )
                )
            }
        }
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        // If the chart already holds data, only the first set's values are replaced and the chart
        // is notified, keeping its styling; otherwise a new styled set is built.
        if (chart.data != null &&
            chart.data.dataSetCount > 0
        ) {
            val set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            val set1 = LineDataSet(values, "ds")
            set1.setDrawIcons(false)

            // draw dashed line
            set1.enableDashedLine(10f, 5f, 0f)

            // black lines and points
            set1.setColor(Color.BLACK)
            set1.setCircleColor(Color.BLACK)

            // line thickness and point size
            set1.setLineWidth(1f)
            set1.setCircleRadius(3f)

            // draw points as solid circles
            set1.setDrawCircleHole(false)
            set1.setValueTextSize(9f)

            // set the filled area
            set1.setDrawFilled(true)
            // The filled area reaches down to the left axis minimum, which setChart sets to -5.
            set1.setFillFormatter(com.github.mikephil.charting.formatter.IFillFormatter { dataSet, dataProvider ->
                requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1).axisLeft.axisMinimum
            })
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                val drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.fade_red) }
                set1.setFillDrawable(drawable)
            } else {
                set1.setFillColor(Color.BLACK)
            }
            val dataSets = ArrayList<ILineDataSet?>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            chart.setData(data)
        }
    }

    /**
     * Switches each set between cubic Bezier and linear; any mode other than cubic Bezier becomes
     * cubic Bezier.
     */
    fun toggelecubic() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data
            .dataSets) {
            val iSet = set as LineDataSet

            iSet.mode = if (iSet.mode == LineDataSet.Mode.CUBIC_BEZIER) LineDataSet.Mode.LINEAR else LineDataSet.Mode.CUBIC_BEZIER
        }

        // invalidate redraws the chart so the changed mode shows at once.
        chart.invalidate()
    }

    /**
     * Flips circle drawing on every set, then redraws.
     */
    fun toggelcircle() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data
            .dataSets) {
            val iSet = set as LineDataSet
            if (iSet.isDrawCirclesEnabled) iSet.setDrawCircles(false) else iSet.setDrawCircles(true)

        }
        chart.invalidate()
    }

    /**
     * Flips the value labels on every set, then redraws.
     */
    fun toggleValues() {
        val chart = requireView().findViewById<LineChart>(com.connect.talnenia.R.id.chart1)
        for (set in chart.data
            .dataSets) {
            val iSet = set as LineDataSet
            iSet.setDrawValues(!iSet.isDrawValuesEnabled)
        }
        chart.invalidate()
    }

    /**
     * Runs on each start, so returning from another screen picks up a newly stored subject; the
     * views it touches are assigned in onCreateView, which runs before onStart.
     */
    override fun onStart() {
        super.onStart()
        if (Prefs.getString("studied_id", "") != "") {
            btContinue.visibility = View.VISIBLE
            tvLessonSubHeading.visibility = View.VISIBLE
            tvLessonSubHeading.text = Prefs.getString("subject_studied", "")

        }
        // The listener checks the id again at click time, so a click does nothing when no id is
        // stored; the bundle carries the subject id and isFromDashboard as the string "true".
        btContinue.setOnClickListener {
            if (Prefs.getString("studied_id", "") != "") {
                val bundle = Bundle()
                bundle.putString("subjectid", Prefs.getString("studied_id", ""))
                bundle.putString("isFromDashboard", "true")
                utils.startNewActivity(context!!, bundle, PracticeDetailsActivity::class.java)
            }
        }
    }
}
