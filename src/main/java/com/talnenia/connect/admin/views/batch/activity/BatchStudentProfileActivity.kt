/*
 * Shows one student's profile to the admin and lets the admin change that student's batches and
 * password. Two view models work in a chain. BatchViewModel loads every batch of the organisation
 * with its courses. Each time that list arrives, the student's own batches are fetched through
 * StudentAssignmentViewModel, and that answer fills the list. The password sheet reaches this
 * screen through the static studentProfileInterface, which onCreate points at the current
 * instance. Destroying the batch sheet triggers a refetch, and onDestroy drops both view models'
 * pending requests.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqChangePassword
import com.talnenia.connect.admin.views.batch.fragment.ChangeBatchFragment
import com.talnenia.connect.admin.views.batch.fragment.ChangePaswordBottomFragment
import com.talnenia.connect.admin.views.batch.fragment.CourseBottomFragment
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import kotlinx.android.synthetic.main.activity_batch_student_profile.*
import org.koin.android.ext.android.inject

/** What the password sheet hands over. */
interface StudentProfileInterface {
    /**
     * Called with the new password and whether the student should be notified.
     */
    fun onChangePassword(newPassword: String, sendNotification: Boolean)
}

/**
 * A student's profile for the admin (extras "studentId", "name", "email"): their batches, a tap on
 * one shows its courses; sheets change the student's batches and password.
 */
class BatchStudentProfileActivity : AppCompatActivity(), StudentProfileInterface {

    companion object {
        /**
         * Set in onCreate to the newest profile screen; reading it before any onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var studentProfileInterface: StudentProfileInterface
    }

    private val batchViewModel: BatchViewModel by inject()
    private val studentAssignmentViewModel: StudentAssignmentViewModel by inject()
    /**
     * Read from the extra on first use. A missing extra becomes an empty string, which is still
     * sent as the student id in every request.
     */
    private val studentId by lazy { intent.getStringExtra("studentId") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_student_profile)
        studentProfileInterface = this
        tvStudentName.text = intent.getStringExtra("name")
        tvStudentEmail.text = intent.getStringExtra("email")

        // Each answer rebuilds the adapter and the click listener, so a tapped position always
        // indexes the batches of the latest answer.
        studentAssignmentViewModel.batchesInOrganisationResponse().observe(this) { batches ->
            lvStudentBatches.adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, batches.map { it.batches?.name })
            lvStudentBatches.setOnItemClickListener { _, _, pos, _ ->
                val batch = batches[pos].batches
                // The courses come from the organisation-wide list, matched by batch id. If that
                // list is not loaded or has no match, the sheet gets an empty ArrayList.
                val courses = batchViewModel.orgBatches.value?.batches?.firstOrNull { it._id == batch?._id }?.courses
                CourseBottomFragment(batch?.name, ArrayList(courses ?: emptyList()))
                    .show(supportFragmentManager, "courses")
            }
        }
        // The student's batches are fetched once the courses of all batches are at hand.
        batchViewModel.orgBatches.observe(this) { fetchBatches() }
        // Starts the chain: its answer fires the observer above, which then fetches the student's
        // batches. If this request fails, the student's batches are only fetched after the batch
        // sheet closes.
        batchViewModel.fetchAllBatchesInOrg()
        // A refused change does not reach this observer; the view model shows the server's error
        // message instead.
        batchViewModel.changePasswordResponse().observe(this) {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
        }

        // The sheet gets this student's id, which may be empty if the extra was missing.
        btnChangeBatch.setOnClickListener { ChangeBatchFragment(studentId).show(supportFragmentManager, "batches") }
        btnChangePassword.setOnClickListener { ChangePaswordBottomFragment().show(supportFragmentManager, "password") }
        // The batch sheet closes after a saved change, so the batches are fetched again then.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Runs for every fragment this manager destroys, including the courses and password
            // sheets, but only the batch sheet leads to a refetch. Registered with false, so
            // fragments nested inside the sheets are not reported.
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is ChangeBatchFragment) fetchBatches()
            }
        }, false)
    }

    /**
     * Uses the organisation stored under the "my_organization" preference and falls back to an
     * empty id.
     */
    private fun fetchBatches() = studentAssignmentViewModel.fetchBatchesInOrganisation(
        ReqUserBatches(studentId = studentId, organisationId = Prefs.getString("my_organization", ""))
    )

    /**
     * Sends only the new password, the notify flag and this student's id. The observer set up in
     * onCreate toasts the answer's message.
     */
    override fun onChangePassword(newPassword: String, sendNotification: Boolean) {
        batchViewModel.changeStudentPassword(
            ReqChangePassword(newPassword = newPassword, studentId = studentId, sendNotification = sendNotification)
        )
    }

    /**
     * Disposes both view models' requests still in flight, so their answers no longer reach this
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
        studentAssignmentViewModel.disposeElements()
    }
}
