/*
 * Hosts the dashboard fragment and wires four buttons to the student's screens, starting practice,
 * content and quiz with fixed extras. The fragment is added only on a fresh start. After
 * recreation the fragment manager restores it, and adding it again would stack a second copy.
 * showPaymentDue runs on every onCreate with "student".
 */
package com.talnenia.connect.ui.parent.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R
import com.talnenia.connect.admin.views.tutorpayment.fragment.showPaymentDue

/** The student's home: the dashboard and the way into the student's own screens. */
class StudentHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_home)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.flStudentDashboard, com.talnenia.connect.ui.parent.dashboard.DashBoardFragment()).commit()
        }
        // practice on the seeded subject
        findViewById<android.view.View>(R.id.btnStudentPractice).setOnClickListener {
            // isFromDashboard is passed as the String "false", not a Boolean, so a reader using
            // getBooleanExtra would get its default instead.
            startActivity(android.content.Intent(this, com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity::class.java)
                .putExtra("subjectid", "sub-math").putExtra("isFromDashboard", "false"))
        }
        findViewById<android.view.View>(R.id.btnStudentDoubts).setOnClickListener {
            // No extras are passed; the doubts screen chooses its batch itself from the saved
            // filter.
            startActivity(android.content.Intent(this, com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtsActivity::class.java))
        }
        // the seeded content folder
        findViewById<android.view.View>(R.id.btnStudentContent).setOnClickListener {
            // subfolder is a real Boolean here, unlike isFromDashboard.
            startActivity(android.content.Intent(this, com.talnenia.connect.views.MyContentFilesActivity::class.java)
                .putExtra("folderid", "cf-1").putExtra("subfolder", false))
        }
        // the seeded quiz
        findViewById<android.view.View>(R.id.btnStudentQuiz).setOnClickListener {
            // No "title" extra is set, so QuizActivity shows no title until the quiz loads and
            // supplies its name.
            startActivity(android.content.Intent(this, com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity::class.java).putExtra("quizId", "quiz-1"))
        }
        showPaymentDue("student")
    }
}
