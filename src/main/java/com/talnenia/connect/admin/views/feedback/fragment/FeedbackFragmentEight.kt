/*
 * Question page that turns a smiley pick into a quality label and hands it to onEighthNext when
 * Next is pressed. Next is refused with a toast until a face with index 0 to 4 has been picked.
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

class FeedbackFragmentEight : Fragment() {

    /**
     * Starts empty and is not saved, so a recreated page needs a fresh pick.
     */
    private var quality = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_eight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmileRating>(R.id.smileyFeedback)
                .setOnSmileySelectionListener { smiley, _ ->
                    when (smiley) {
                        0 -> quality = "Very low quality"
                        1 -> quality = "Low quality"
                        2 -> quality = "Neither high nor low quality"
                        3 -> quality = "High quality"
                        4 -> quality = "Very high quality"
                        else -> quality = "Other"
                    }
                }

        requireView().findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // The blank check catches Next pressed before any face was picked.
            if (quality.isNotBlank() && quality != "Other") {
                adminFeedbackInterface.onEighthNext(quality)
            } else Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
        }
    }
}
