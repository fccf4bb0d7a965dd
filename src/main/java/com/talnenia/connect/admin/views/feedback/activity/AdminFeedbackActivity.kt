/*
 * Runs a paged feedback questionnaire in which each page reports its answer through the statically
 * held adminFeedbackInterface. Each callback writes one field of body and moves the pager one page
 * on. The final callback sends body to the view model together with the organization id read from
 * Prefs. init() must run before any page uses the interface, because the interface is lateinit.
 * body survives recreation through onSaveInstanceState and onCreate.
 */
package com.talnenia.connect.admin.views.feedback.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.feedback.ReqAdminFeedback
import com.talnenia.connect.admin.views.feedback.adapter.FeedbackViewPagerAdapter
import com.talnenia.connect.admin.views.feedback.viewmodel.FeedbackViewModel
import kotlinx.android.synthetic.main.activity_admin_feedback.*
import org.koin.android.ext.android.inject

class AdminFeedbackActivity : AppCompatActivity() {

    /**
     * Each Next callback stores one answer and moves the pager to the index after its ordinal:
     * onThirdNext stores describe and moves to page 4, and onNinthNext moves to page 10.
     */
    interface AdminFeedbackInterface {
        fun onStartFeedback()
        fun onFirstNext(rating: Int)
        fun onSecondNext(satisfaction: String) //Satisfaction
        fun onThirdNext(describe: List<String>)
        fun onFourthNext(meetNeeds: String) //Needs
        fun onFifthNext(valueForMoney: String) //Value
        fun onSixthNext(responsive: String) //Responsive
        fun onSeventhNext(howLongCustomer: String)
        fun onEighthNext(purchaseProducts: String) //Quality
        fun onNinthNext(comments: String) //Comments
        fun onFinishFeedback()
    }

    private val feedbackViewModel: FeedbackViewModel by inject()
    private lateinit var vpAdapter: FeedbackViewPagerAdapter
    private val TAG = "AdminFeedbackActivityTAG"
    /**
     * Collects the answers in page order until submit, and is replaced by the saved copy when the
     * activity is recreated.
     */
    private var body = ReqAdminFeedback()

    companion object {
        // Held statically and reassigned on every init(), so it points at the newest activity;
        // reading it before the first init() throws UninitializedPropertyAccessException.
        lateinit var adminFeedbackInterface : AdminFeedbackInterface
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pager comes back on the page it showed, so the answers given before come back too.
        body = savedInstanceState?.getSerializable("body") as ReqAdminFeedback? ?: body
        setContentView(R.layout.activity_admin_feedback)
        init()
    }

    private fun init() {
        vpAdapter = FeedbackViewPagerAdapter(this)
        feedbackViewPager.adapter = vpAdapter
        // Swiping is off, so the page changes only through the callbacks below, and every answer
        // is written before its page is left.
        feedbackViewPager.isUserInputEnabled = false

        adminFeedbackInterface = object: AdminFeedbackInterface {
            override fun onStartFeedback() {
                // Index 1 is the page whose answer arrives through onFirstNext.
                feedbackViewPager.currentItem = 1
            }

            override fun onFirstNext(rating: Int) {
                body.recommend = rating
                feedbackViewPager.currentItem = 2
            }

            override fun onSecondNext(satisfaction: String) {
                body.satisfaction = satisfaction
                feedbackViewPager.currentItem = 3
            }

            override fun onThirdNext(describe: List<String>) {
                body.describe = describe
                feedbackViewPager.currentItem = 4
            }

            override fun onFourthNext(meetNeeds: String) {
                body.meetNeeds = meetNeeds
                feedbackViewPager.currentItem = 5
            }

            override fun onFifthNext(valueForMoney: String) {
                body.valueForMoney = valueForMoney
                feedbackViewPager.currentItem = 6
            }

            override fun onSixthNext(responsive: String) {
                body.responsive = responsive
                feedbackViewPager.currentItem = 7
            }

            override fun onSeventhNext(howLongCustomer: String) {
                body.howLongCustomer = howLongCustomer
                feedbackViewPager.currentItem = 8
            }

            override fun onEighthNext(purchaseProducts: String) {
                // The eighth answer goes into the quality field, not into a field named after the
                // parameter.
                body.quality = purchaseProducts
                feedbackViewPager.currentItem = 9
            }

            override fun onNinthNext(comments: String) {
                body.comment = comments
                feedbackViewPager.currentItem = 10
            }

            // Moves no page; the activity only closes once the response observer below receives a
            // result.
            override fun onFinishFeedback() {
                callSubmitFeedbackAPI()
            }
        }
    }

    private fun callSubmitFeedbackAPI() {
        // Read at submit time; an organization id that was never stored is sent as an empty
        // string.
        body.orgId = Prefs.getString("my_organization", "")
        feedbackViewModel.submitFeedback(body)
        // On success, the time is stored under "feedback_time" and the activity closes. A null
        // messages is logged as an empty string.
        feedbackViewModel.adminFeedbackResponse().observe(this,{
            Log.d(TAG, it.messages ?: "")
            Prefs.putLong("feedback_time",System.currentTimeMillis())
            finish()
        })
        // A failure is logged and shown. The activity stays open on the last page.
        feedbackViewModel.feedbackError().observe(this,{
            Log.d(TAG, it)
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Back is swallowed, so the only exit shown here is the finish() after a successful submit.
     */
    override fun onBackPressed() {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate; putSerializable requires ReqAdminFeedback
        // to be Serializable.
        outState.putSerializable("body", body)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including a configuration change before the activity is
        // recreated.
        feedbackViewModel.disposeElements()
    }
}
