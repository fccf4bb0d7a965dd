/*
 * A rounded bottom sheet whose single container swaps between AddNewLeadFragment, the entry menu,
 * and AddLeadFragment, the single-lead form. Child fragments navigate through the static
 * iFragmentController that the sheet installs in onViewCreated. That controller must therefore be
 * set before any child calls it, and the sheet created most recently owns it.
 */
package com.talnenia.connect.admin.views.leads.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment

class AddLeadContainerFragment : RoundedBottomSheetDialogFragment() {
    companion object {
        /**
         * Reading this before any sheet has run onViewCreated throws
         * UninitializedPropertyAccessException.
         */
        lateinit var iFragmentController: IFragmentController
    }

    interface IFragmentController {
        fun back()
        fun close()
        fun addLead()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_lead_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This one instance is kept so that back() shows the same menu fragment again.
        val addNewLeadFragment = AddNewLeadFragment()
        childFragmentManager.beginTransaction().replace(
            R.id.flBottomContainer,
            addNewLeadFragment
        ).commitAllowingStateLoss()



        iFragmentController = object : IFragmentController {
            override fun back() {
                childFragmentManager.beginTransaction().replace(
                    R.id.flBottomContainer,
                    addNewLeadFragment
                ).commitAllowingStateLoss()
            }

            // Dismissing the sheet removes whichever child is showing.
            override fun close() {
                dismiss()
            }

            override fun addLead() {
                // A new form instance each time, so the fields start empty.
                val fragment = AddLeadFragment()
                childFragmentManager.beginTransaction().replace(
                    R.id.flBottomContainer,
                    fragment
                ).commitAllowingStateLoss()
            }

        }
    }
}
