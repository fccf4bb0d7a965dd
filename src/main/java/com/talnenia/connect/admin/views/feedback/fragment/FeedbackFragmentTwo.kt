/*
 * Records an overall satisfaction rating from a smiley widget as a text label and passes it to the
 * feedback activity's onSecondNext when Next is pressed with a valid choice. The smiley listener
 * writes the field and the button listener reads it.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.hsalf.smilerating.SmileRating
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity

class FeedbackFragmentTwo : Fragment() {

    /**
     * Starts empty, so pressing Next before any selection only shows the toast.
     */
    private var satisfied = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SmileRating>(R.id.smileyFeedback).setOnSmileySelectionListener { smiley, _ ->
            satisfied = when (smiley) {
                0 -> "Very dissatisfied"
                1 -> "Somewhat dissatisfied"
                2 -> "Neither satisfied not dissatisfied"
                3 -> "Somewhat satisfied"
                4 -> "Very satisfied"
                else -> "Other"
            }
        }

        view.findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            if (satisfied.isBlank() || satisfied == "Other") Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
            else AdminFeedbackActivity.adminFeedbackInterface.onSecondNext(satisfied)
        }
    }
}
