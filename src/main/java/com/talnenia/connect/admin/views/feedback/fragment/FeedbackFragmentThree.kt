/*
 * Shows ten checkboxes for a multiple-choice question and keeps the labels of the checked ones in
 * a list, which Next passes to the feedback activity's onThirdNext. Every box shares one change
 * handler, so the list follows the current checks, ordered by when each was checked. While the
 * list is empty, Next shows a toast instead of moving on.
 */
package com.talnenia.connect.admin.views.feedback.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.views.feedback.activity.AdminFeedbackActivity

class FeedbackFragmentThree : Fragment() {

    /**
     * Stores each checkbox's displayed text rather than its ID, so what is sent is whatever labels
     * the layout shows.
     */
    private val descriptionList = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener fires only when the checked state actually changes, so each box adds its
        // label once when checked and removes it once when cleared.
        view.findViewById<MaterialCheckBox>(R.id.mcb1).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }

        view.findViewById<MaterialCheckBox>(R.id.mcb2).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb3).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb4).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb5).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb6).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb7).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb8).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb9).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }
        view.findViewById<MaterialCheckBox>(R.id.mcb10).setOnCheckedChangeListener { button, b ->
            onCheckChanged(button, b)
        }

        view.findViewById<MaterialButton>(R.id.btnNextQuestion).setOnClickListener {
            // An empty list means no box is checked. Checking mcb2 then mcb5 sends those two
            // labels in that order.
            if (descriptionList.isEmpty()) Toast.makeText(context, "Please select one or more options", Toast.LENGTH_SHORT).show()
            else AdminFeedbackActivity.adminFeedbackInterface.onThirdNext(descriptionList)
        }

    }

    /**
     * Uses the button text as the key. remove deletes only the first equal entry, so two boxes
     * with the same label still leave the right count.
     */
    private fun onCheckChanged(button: CompoundButton, b: Boolean) {
        if (b) descriptionList.add(button.text.toString())
        else descriptionList.remove(button.text.toString())
    }

}
