/*
 * The entry menu shown first in the AddLeadContainerFragment sheet, offering close, adding a
 * single lead or adding multiple leads. Single-lead entry stays inside the sheet through the
 * container's controller, while multiple leads hand off to LeadsActivity.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.degust.connect.R
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity

class AddNewLeadFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_new_lead, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            AddLeadContainerFragment.iFragmentController.close()
        }

        requireView().findViewById<LinearLayout>(R.id.llAddLead).setOnClickListener {
            // Swaps the sheet's container to the single-lead form, with no new dialog.
            AddLeadContainerFragment.iFragmentController.addLead()
        }

        // Asks LeadsActivity to open its contact picker first, then closes this sheet.
        requireView().findViewById<LinearLayout>(R.id.llAddMultipleLeads).setOnClickListener {
            LeadsActivity.leadsActivityInterface.openContactPicker()
            AddLeadContainerFragment.iFragmentController.close()
        }
    }
}
