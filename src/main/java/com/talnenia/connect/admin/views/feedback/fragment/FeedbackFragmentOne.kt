/*
 * First question page, which maps a five-face smiley pick to a rating from 1 to 5 and sends it
 * through onFirstNext. Next is refused with a toast until a valid face is picked.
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

class FeedbackFragmentOne : Fragment() {

    /**
     * -1 marks that no face has been picked yet.
     */
    private var rating = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmileRating>(R.id.smileyFeedback)
            .setOnSmileySelectionListener { smiley, _ ->
                when (smiley) {
                    0 -> rating = 1
                    1 -> rating = 2
                    2 -> rating = 3
                    3 -> rating = 4
                    4 -> rating = 5
                    else -> rating = 7
                }
            }

        requireView().findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // Only 1 to 5 get through; the activity stores the value in the recommend field.
            if (rating != -1 && rating != 7) {
                adminFeedbackInterface.onFirstNext(rating)
            } else Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
        }
    }

}
