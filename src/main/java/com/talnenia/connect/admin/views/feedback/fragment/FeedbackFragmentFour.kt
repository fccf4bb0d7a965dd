/*
 * Question page that reads a radio group only when Next is pressed and sends the chosen label
 * through onFourthNext. When nothing is checked, the page stays and shows a toast.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity.Companion.adminFeedbackInterface

class FeedbackFragmentFour : Fragment() {

    /**
     * Overwritten on every Next press, so it never holds an earlier pick.
     */
    private var meetNeeds = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // checkedRadioButtonId is -1 when no button is checked, which falls to "Other" and is
            // rejected below.
            meetNeeds = when (requireView().findViewById<RadioGroup>(R.id.radioGroupFour).checkedRadioButtonId) {
                // Labels come from string resources, so the text sent follows the device language.
                R.id.mcb1 -> getString(R.string.extremely_well)
                R.id.mcb2 -> getString(R.string.very_well)
                R.id.mcb3 -> getString(R.string.somewhat_well)
                R.id.mcb4 -> getString(R.string.not_so_well)
                R.id.mcb5 -> getString(R.string.not_at_all_well)
                else -> "Other"
            }
            if (meetNeeds.isNotBlank() && meetNeeds != "Other")
                adminFeedbackInterface.onFourthNext(meetNeeds)
            else Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
        }
    }
}
