/*
 * A form for one lead, with a name, a phone number and a type dropdown. When all three are
 * non-blank, it maps the shown type label to a type code, passes the values to
 * LeadsActivity.leadsActivityInterface.addSingleLead and closes the enclosing sheet through
 * AddLeadContainerFragment's controller. Otherwise it marks each blank field with an error. Both
 * static interfaces must already be set.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.degust.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddLeadFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_a_lead, container, false)
    }

    /**
     * Order matters: index 0 is the default choice, and the when below maps each index to its
     * code.
     */
    private val leadTypes = arrayOf("Potential Lead", "Claimed Lead", "Lost Lead")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no context the adapter is null, and the dropdown has nothing to offer.
        val arrayAdapter = context?.let {
            ArrayAdapter(
                it,
                R.layout.dropdown_menu_popup_item,
                leadTypes
            )
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.actvType).setAdapter(arrayAdapter)
        // Passing false for filter sets the default label without filtering the dropdown list.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvType).setText(leadTypes[0], false)

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // Returns to the AddNewLeadFragment menu in the same sheet.
            AddLeadContainerFragment.iFragmentController.back()
        }

        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.close()
        }

        requireView().findViewById<MaterialButton>(R.id.btnAddLead).setOnClickListener {
            val name = requireView().findViewById<TextInputEditText>(R.id.etName).text.toString()
            val phone = requireView().findViewById<TextInputEditText>(R.id.etPhone).text.toString()
            val type = requireView().findViewById<AutoCompleteTextView>(R.id.actvType).text.toString()

            // The type field is prefilled, so it is usually non-blank. Name and phone are passed
            // on without trimming.
            if (name.isNotBlank() && phone.isNotBlank() && type.isNotBlank()) {
                // Text that equals none of the labels keeps this default. For example, "Lost Lead"
                // becomes "LostLead", while any other typed text stays "PotentialLead".
                var leadType = "PotentialLead"
                when (type) {
                    leadTypes[0] -> leadType = "PotentialLead"
                    leadTypes[1] -> leadType = "ClaimedLead"
                    leadTypes[2] -> leadType = "LostLead"
                }

                LeadsActivity.leadsActivityInterface.addSingleLead(name, phone, leadType)

                AddLeadContainerFragment.iFragmentController.close()
            } else {
                // Each check runs on its own, so all blank fields are flagged at once.
                if (name.isBlank()) {
                    requireView().findViewById<TextInputEditText>(R.id.etName).error = "Enter Name"
                }
                if (phone.isBlank()) {
                    requireView().findViewById<TextInputEditText>(R.id.etPhone).error =
                        "Enter Contact Number"
                }
                if (type.isBlank()) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.actvType).error =
                        "Select Lead Type"
                }
            }
        }

    }
}
