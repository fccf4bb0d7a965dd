/*
 * Lists the organisation's leads and adds new ones, singly or from the device's contacts. onCreate
 * binds the list to the view model, sets the static leadsActivityInterface for the add sheets and
 * fetches the leads. Adding contacts goes from openContactPicker to onActivityResult, which fills
 * pickedContacts and opens AddMultipleLeadsFragment with their count. It ends at addManyLeads,
 * which sends them and empties the list.
 */
package com.talnenia.connect.admin.views.leads.activity

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.talnenia.connect.admin.model.leads.ReqAddLead
import com.talnenia.connect.admin.views.leads.adapter.LeadsAdapter
import com.talnenia.connect.admin.views.leads.fragment.AddLeadContainerFragment
import com.talnenia.connect.admin.views.leads.fragment.AddMultipleLeadsFragment
import com.talnenia.connect.admin.views.leads.viewmodel.LeadsViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_leads.*
import org.koin.android.ext.android.inject

/**
 * The organisation's leads. The add button opens AddLeadContainerFragment; its pages and
 * AddMultipleLeadsFragment come back here through leadsActivityInterface.
 */
class LeadsActivity : AppCompatActivity() {
    companion object {
        /** Set in onCreate, so it belongs to the latest LeadsActivity. */
        lateinit var leadsActivityInterface: LeadsActivityInterface
        /**
         * Request code that onActivityResult checks to know the answer comes from the contact
         * picker.
         */
        private const val PICK_CONTACTS = 31
    }

    interface LeadsActivityInterface {
        fun addSingleLead(name: String, phone: String, leadType: String)
        /** Stores the picked contacts, all with leadType. */
        fun addManyLeads(leadType: String)
        fun openContactPicker()
    }

    private val leadsViewModel: LeadsViewModel by inject()
    private val utils: Utils by inject()
    /** The contacts picked last, waiting for their lead type (leadType left blank). */
    private val pickedContacts = ArrayList<ReqAddLead>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leads)
        rvLeads.layoutManager = LinearLayoutManager(this)
        btnNewLead.setOnClickListener { AddLeadContainerFragment().show(supportFragmentManager, "addLead") }

        // Each leads answer, including the refresh after an add, replaces the adapter.
        leadsViewModel.leadsResponse().observe(this) { rvLeads.adapter = LeadsAdapter(this, it) }
        leadsViewModel.leadsError().observe(this) { utils.showError(it) }

        leadsActivityInterface = object : LeadsActivityInterface {
            override fun addSingleLead(name: String, phone: String, leadType: String) {
                // The lead goes to the signed-in organisation; the list refreshes only after the
                // server stores it.
                leadsViewModel.addLead(ReqAddLead(name, phone, leadType, utils.getOrgId()))
            }

            override fun addManyLeads(leadType: String) {
                // Each picked contact is copied with the chosen type. Clearing afterwards means a
                // second call sends an empty list.
                leadsViewModel.addManyLeads(pickedContacts.map { it.copy(leadType = leadType) })
                pickedContacts.clear()
            }

            override fun openContactPicker() {
                // The device's own picker; a picker that allows several answers with clipData.
                val intent = Intent(Intent.ACTION_PICK, Phone.CONTENT_URI).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(intent, PICK_CONTACTS)
            }
        }
        leadsViewModel.fetchLeads()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a null result is ignored, leaving the previous
        // pick as it was.
        if (requestCode != PICK_CONTACTS || resultCode != RESULT_OK || data == null) return
        val clip = data.clipData
        // A multi-pick answers with clipData, one uri per contact. A single pick gives data.data,
        // and a null there leaves an empty list.
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
        // A new pick replaces any contacts still waiting from an earlier one.
        pickedContacts.clear()
        uris.forEach { uri ->
            contentResolver.query(uri, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use {
                while (it.moveToNext()) {
                    // A contact without a number can't be a lead; one without a name goes by its number.
                    val phone = it.getString(1)
                    if (!phone.isNullOrBlank()) pickedContacts.add(ReqAddLead(it.getString(0) ?: phone, phone, "", utils.getOrgId()))
                }
            }
        }
        // Opened only when some contact had a number; with three usable contacts the sheet gets 3.
        if (pickedContacts.isNotEmpty()) AddMultipleLeadsFragment(pickedContacts.size).show(supportFragmentManager, "addMultipleLeads")
    }

    override fun onDestroy() {
        super.onDestroy()
        leadsViewModel.disposeElements()
    }
}
