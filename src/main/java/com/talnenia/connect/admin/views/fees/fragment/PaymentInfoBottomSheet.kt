/*
 * Lets an admin enter bank account details in a rounded bottom sheet and submit them through the
 * injected AdminFeesViewModel. onCreateView inflates the layout and keeps the keyboard hidden.
 * onViewCreated fills the account-type spinner, checks the three text fields on save and registers
 * observers on the view model's result streams. A save result shows a toast and closes the sheet,
 * while an error shows a toast and leaves it open. The close icon reports to the listener before
 * dismissing, and onDestroy asks the view model to dispose its elements.
 */
package com.talnenia.connect.admin.views.fees.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.degust.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel

import org.koin.android.ext.android.inject

class PaymentInfoBottomSheet() : RoundedBottomSheetDialogFragment() {
    /**
     * When the system recreates the fragment it uses the no-argument constructor, so mListener
     * falls back to the empty default object.
     */
    constructor(mListener: EventListeners) : this() { this.mListener = mListener }
    /**
     * The empty default object lets the close handler call click(1) without a null check when no
     * listener was supplied.
     */
    var mListener: EventListeners = object : EventListeners {}
    private val adminFeesViewModel: AdminFeesViewModel by inject()
     /**
      * Holds the label of the current spinner selection and stays empty until onItemSelected first
      * runs; it is sent as the second argument to storeBankAccount.
      */
     var accountType: String = ""
     var accountTypeAdapter: ArrayAdapter<String>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payment_bottom_sheet_layout, container, false)
        // activity!! throws if the fragment is not attached; the keyboard stays hidden when the
        // sheet opens.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var accountList = ArrayList<String>()
        accountList.add("Saving Account")
        accountList.add("Current Account")
        // Yields null when there is no context, and the !! on the next statement would then throw.
        accountTypeAdapter = context?.let {
            ArrayAdapter(
                it, android.R.layout
                    .simple_spinner_item, accountList
            )
        }

        accountTypeAdapter!!.setDropDownViewResource(
            android.R.layout
                .simple_spinner_dropdown_item
        )
        // Once laid out, a Spinner reports its initial selection at position 0, so accountType
        // defaults to "Saving Account" without a tap.
        requireView().findViewById<Spinner>(R.id.spAccountType).adapter = accountTypeAdapter

        requireView().findViewById<Spinner>(R.id.spAccountType).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes accountList, the same list that backs the adapter, so the label
                // matches what is shown. Child 0, once laid out, is the view showing the current
                // selection.
                accountType  = accountList[position]
                (parent!!.getChildAt(0) as TextView?)?.textSize = 12f;
            }


            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Approval success needs no handling here
        adminFeesViewModel.accountApprovalSuccess().observe(this){
        }

        // Shows a fixed message whenever the approval error stream emits, whatever value it
        // carries.
        adminFeesViewModel.accountApprovalError().observe(this){
            Toast.makeText(
                context,
                "Account Approval Pending !!", Toast.LENGTH_SHORT).show();
        }

        // Fields are checked in order: account number, IFSC, beneficiary. Only the first blank one
        // gets an error per tap, so with number and IFSC both blank only the number is flagged.
        // The account type is not checked.
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            if(!requireView().findViewById<EditText>(R.id.etAccountNumber).text.isBlank())
            {
                if(!requireView().findViewById<EditText>(R.id.etIfsc).text.isBlank())
                {
                    if(!requireView().findViewById<EditText>(R.id.etBeneficiary).text.isBlank()){
                        // Arguments go in this order: account number, account type, IFSC,
                        // beneficiary.
                        adminFeesViewModel.storeBankAccount(requireView().findViewById<EditText>(R.id.etAccountNumber).text.toString(),accountType,requireView().findViewById<EditText>(R.id.etIfsc).text.toString(),requireView().findViewById<EditText>(R.id.etBeneficiary).text.toString())
                    }else{
                        requireView().findViewById<EditText>(R.id.etBeneficiary).error = "Mandatory"
                    }
                }
                else
                {
                    requireView().findViewById<EditText>(R.id.etIfsc).error = "Mandatory"
                    }
            }else{
                requireView().findViewById<EditText>(R.id.etAccountNumber).error = "Mandatory"
            }

        }

        // These observers use the fragment's own lifecycle, not its view lifecycle.
        adminFeesViewModel.storeBankAccountSuccess()
            .observe(this) {
                Toast.makeText(
                    context,
                    "Bank Details Added Successfully", Toast.LENGTH_SHORT).show();
                // The sheet closes only after a successful save.
                dismiss()
            }

        adminFeesViewModel.feesError()
            .observe(this) {
                // The sheet stays open on this error, so the entered values remain for another
                // try.
                Toast.makeText(
                    context,
                    "Error Adding Bank Details", Toast.LENGTH_SHORT).show();
            }

        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            // Sends 1 to the listener before the sheet is dismissed.
            mListener.click(1)
            dismiss()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's elements are disposed when the fragment is destroyed, not when its view
        // is.
        adminFeesViewModel.disposeElements()
    }
}
