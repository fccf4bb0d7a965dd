/*
 * Question page that maps a smiley pick to a value-for-money label and sends it through
 * onFifthNext. Until a face with index 0 to 4 has been picked, Next only shows a toast.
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
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity.Companion.adminFeedbackInterface

class FeedbackFragmentFive : Fragment() {

    /**
     * Empty until a face is picked; not saved across recreation of the fragment.
     */
    private var valueForMoney = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_five, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmileRating>(R.id.smileyFeedback)
                .setOnSmileySelectionListener { smiley, _ ->
                    when (smiley) {
                        0 -> valueForMoney = "Poor"
                        1 -> valueForMoney = "Below average"
                        2 -> valueForMoney = "Average"
                        3 -> valueForMoney = "Above Average"
                        4 -> valueForMoney = "Excellent"
                        else -> valueForMoney = "Other"
                    }

                }

        requireView().findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // Both an empty value (no pick yet) and "Other" block the step to the next page.
            if (valueForMoney.isNotBlank() && valueForMoney != "Other") {
                adminFeedbackInterface.onFifthNext(valueForMoney)
            } else Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
        }
    }
}
