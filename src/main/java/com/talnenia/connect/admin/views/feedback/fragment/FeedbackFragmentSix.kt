/*
 * Collects a responsiveness rating from a smiley widget as a text label and forwards it to the
 * feedback activity's onSixthNext when Next is pressed. The field links the two listeners, so the
 * button sends whatever the last smiley selection stored.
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

class FeedbackFragmentSix : Fragment() {

    /**
     * Empty until a smiley is chosen, so pressing Next first only shows the toast.
     */
    private var responsive = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_six, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Indices 0 to 4 map to rising responsiveness, e.g. 3 gives "Very responsive". Any other
        // index gives "Not applicable", which Next refuses like no choice.
        view.findViewById<SmileRating>(R.id.smileyFeedback).setOnSmileySelectionListener { smiley, _ ->
            responsive = when (smiley) {
                0 -> "Not at all responsive"
                1 -> "Not so responsive"
                2 -> "Somewhat responsive"
                3 -> "Very responsive"
                4 -> "Extremely responsive"
                else -> "Not applicable"
            }
        }

        view.findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            if (responsive.isBlank() || responsive == "Not applicable") Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
            else AdminFeedbackActivity.adminFeedbackInterface.onSixthNext(responsive)
        }
    }
}
