/*
 * Lists the organisation's students for the admin. Each row shows the name over the comma-joined
 * batch names. A tap opens BatchStudentProfileActivity with the id, name and email extras.
 * onResume starts the fetch and the orgStudents observer draws the list, rebinding the click
 * listener to the newest list.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import kotlinx.android.synthetic.main.activity_org_students.*
import org.koin.android.ext.android.inject

/** The organisation's students with their batches; a tap opens the student's profile. */
class OrgStudentsActivity : AppCompatActivity() {

    private val batchViewModel: BatchViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_students)
        batchViewModel.orgStudents.observe(this) { students ->
            lvStudents.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, students.map {
                // A null or empty batch list shows the batch_none text. For example, a student
                // with batches [A, B] shows "name", a line break, then "A, B".
                it.name + "\n" + (it.batches?.takeIf { b -> b.isNotEmpty() }?.joinToString(", ") ?: getString(R.string.batch_none))
            })
            lvStudents.setOnItemClickListener { _, _, pos, _ ->
                startActivity(Intent(this, BatchStudentProfileActivity::class.java)
                    .putExtra("studentId", students[pos]._id)
                    .putExtra("name", students[pos].name)
                    .putExtra("email", students[pos].email))
            }
        }
    }

    /** Fetched on every return, so batches changed on a profile show here. */
    override fun onResume() {
        super.onResume()
        batchViewModel.fetchStudentsInOrg()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any request still running; each onResume starts a fresh fetch anyway.
        batchViewModel.disposeElements()
    }
}
