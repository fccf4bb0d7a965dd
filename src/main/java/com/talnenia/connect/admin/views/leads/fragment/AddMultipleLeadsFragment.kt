/*
 * A bottom sheet that chooses one lead type for a batch of already selected contacts. It shows how
 * many were picked and, on submit, passes the type code to
 * LeadsActivity.leadsActivityInterface.addManyLeads, then dismisses itself. The count only feeds
 * the label; this sheet holds no contact data.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddMultipleLeadsFragment() : RoundedBottomSheetDialogFragment() {
    /**
     * The count is kept in the arguments Bundle, so it survives when the system recreates the
     * fragment through the no-argument constructor.
     */
    constructor(leadCount: Int) : this() { arguments = Bundle().apply { putInt("leadCount", leadCount) } }
    /**
     * Read on each access. requireArguments throws if the fragment was built without arguments.
     */
    private val leadCount: Int get() = requireArguments().getInt("leadCount")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_multiple_leads, container, false)
    }

    private val leadTypes = arrayOf("Potential Lead", "Claimed Lead", "Lost Lead")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arrayAdapter = context?.let {
            ArrayAdapter(
                it,
                R.layout.dropdown_menu_popup_item,
                leadTypes
            )
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.actv).setAdapter(arrayAdapter)
        requireView().findViewById<AutoCompleteTextView>(R.id.actv).setText(leadTypes[0], false)


        // For example, leadCount 3 shows "Selected 3 contacts".
        requireView().findViewById<TextView>(R.id.tvSelectedContacts).text = "Selected ${leadCount} contacts"
        // Back and close both just dismiss, because this sheet has no earlier screen.
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            dismiss()
        }


        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.btnAddLead).setOnClickListener {
            val type = requireView().findViewById<AutoCompleteTextView>(R.id.actv).text.toString()

            if (type.isNotBlank()) {
                // Same label-to-code mapping as AddLeadFragment. The codes must stay the ones that
                // LeadsAdapter matches, and text that equals none of the labels keeps
                // PotentialLead.
                var leadType = "PotentialLead"
                when (type) {
                    leadTypes[0] -> leadType = "PotentialLead"
                    leadTypes[1] -> leadType = "ClaimedLead"
                    leadTypes[2] -> leadType = "LostLead"
                }

                LeadsActivity.leadsActivityInterface.addManyLeads(leadType)

                dismiss()
            } else {
                // Reached only if the prefilled type was cleared.
                requireView().findViewById<AutoCompleteTextView>(R.id.actv).error =
                    "Select Lead Type"
            }
        }
    }
}
