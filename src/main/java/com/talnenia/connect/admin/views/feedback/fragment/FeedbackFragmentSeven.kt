/*
 * Asks how long the user has been a customer with a single-choice radio group. When Next is
 * pressed, it turns the checked button into its localized label and passes that label to the
 * feedback activity's onSeventhNext. Until a button is checked, a toast asks for a choice instead.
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
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity

class FeedbackFragmentSeven : Fragment() {

    /**
     * Holds the last resolved label and is recomputed on every Next press, so it never keeps an
     * old answer.
     */
    private var howLongCustomer = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_seven, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // With nothing checked the group reports -1, which falls to the else branch and yields
            // "Other".
            howLongCustomer = when(view.findViewById<RadioGroup>(R.id.radioGroupSeven).checkedRadioButtonId) {
                R.id.mcb1 -> getString(R.string.this_is_my_first_purchase)
                R.id.mcb2 -> getString(R.string.less_than_six_months)
                R.id.mcb3 -> getString(R.string.six_months_to_a_year)
                R.id.mcb4 -> getString(R.string._1_2_years)
                R.id.mcb5 -> getString(R.string._3_or_more_years)
                R.id.mcb6 -> getString(R.string.i_haven_t_made_a_purchase_yet)
                else -> "Other"
            }

            // "Other" here means no listed button matched, so it is refused just like a blank
            // label.
            if (howLongCustomer.isBlank() || howLongCustomer == "Other") Toast.makeText(context, "Select an option", Toast.LENGTH_SHORT).show()
            else AdminFeedbackActivity.adminFeedbackInterface.onSeventhNext(howLongCustomer)
        }
    }
}
