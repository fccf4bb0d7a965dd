package com.talnenia.connect.ui.parent.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.degust.connect.R

/** The student's home: the dashboard and the way into the student's own screens. */
class StudentHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_home)
    }
}
