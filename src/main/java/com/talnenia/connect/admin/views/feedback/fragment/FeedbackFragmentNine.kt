/*
 * Last question page, whose free-text comment is optional. The Finish button always advances the
 * questionnaire through onNinthNext.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity.Companion.adminFeedbackInterface

class FeedbackFragmentNine : Fragment() {

    private var comments = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_nine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnFinish).setOnClickListener {
            // Read at click time; the field is only overwritten here.
            comments = requireView().findViewById<TextInputEditText>(R.id.etComments).text.toString()
            // Empty or whitespace-only input is sent as a single space, so the step never blocks.
            if (comments.isNotBlank()) {
                adminFeedbackInterface.onNinthNext(comments)
            }else adminFeedbackInterface.onNinthNext(" ")
        }
    }
}
