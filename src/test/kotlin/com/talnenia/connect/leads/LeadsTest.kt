/*
 * Robolectric tests that sign in through AppTest, start the leads screen and drive it through its
 * views, checking both the rows the RecyclerView binds and what the test server's "leads"
 * collection holds afterwards. Most tests call open, wait with idleUntil until the adapter count
 * reaches the five listed leads, and only then read rows. row forces a measure and layout so view
 * holders exist without a real window. The multiple-lead path registers the nested Contacts
 * provider under the contacts authority, answers the activity's pick request itself with two phone
 * data URIs, and expects a second sheet that asks for one lead type.
 */
package com.talnenia.connect.leads

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.views.leads.activity.LeadDetailsActivity
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeadsTest : AppTest() {

    /** The device's contacts: two people with numbers, by their data row id. */
    class Contacts : ContentProvider() {
        /**
         * Keyed by the last path segment of a phone data URI, so the picked URIs ending in "1" and
         * "2" each resolve to one name and number pair.
         */
        private val people = mapOf("1" to ("Neha Gupta" to "9811100021"), "2" to ("Rahul Sen" to "9811100022"))
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                // Fills every requested column: the phone for Phone.NUMBER and the name for any
                // other column, so a projection of name and number yields one row. An id not in
                // the map yields an empty cursor.
                people[uri.lastPathSegment ?: ""]?.let { (name, phone) -> addRow(projection!!.map { if (it == Phone.NUMBER) phone else name }) }
            }
        /**
         * Returning true reports the provider as loaded; the write methods below do nothing, as
         * the tests only query it.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Set by open; theTypeSheetComesBackAfterARecreate reassigns it because recreate replaces the
     * instance.
     */
    private lateinit var activity: LeadsActivity
    /**
     * Kept so a test can call recreate on the same activity.
     */
    private lateinit var controller: ActivityController<LeadsActivity>
    private val list get() = activity.findViewById<RecyclerView>(R.id.rvLeads)
    /**
     * -1 while no adapter is set, so a wait for a count never matches early, and
     * aRefusedListShowsTheServersMessage can assert the adapter stayed null.
     */
    private val count get() = list.adapter?.itemCount ?: -1

    /**
     * Defaults to the admin account; setup takes the activity through create, start and resume
     * before any view is read.
     */
    private fun open(email: String = "admin@example.com", password: String = "admin123") {
        signIn(email, password)
        controller = Robolectric.buildActivity(LeadsActivity::class.java).setup()
        activity = controller.get()
    }

    private fun row(i: Int): View {
        // A RecyclerView binds holders only once it has a size; the exact 1080 by 4000 specs give
        // it one. A position left outside that area would have no holder and the !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The condition is true at once, so the wait ends as soon as idleUntil first checks it,
     * without waiting on any particular state.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idleUntil("click") { true } }
    /**
     * The safe cast gives null when no fragment has that tag, which the add test uses to check the
     * sheet was dismissed.
     */
    private fun sheet(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** The add button, then the sheet's first page; answers the sheet. */
    private fun openSheet(): View {
        // Searching from the decor view finds the button wherever it sits in the window.
        activity.window.decorView.click(R.id.btnNewLead)
        return sheet("addLead")!!.requireView()
    }

    @Test
    fun listsTheOrganisationsLeadsNewestFirstWithTheirLabels() {
        open()
        // The server holds six leads, as theFormRefusesBlankFields shows, while five belong to the
        // signed-in organisation.
        idleUntil("leads") { count == 5 } // org-2's lead is not listed
        assertEquals(listOf("Priya Nair", "Vikram Rao", "Sana Khan", "Arjun Mehta", "Meera Iyer"),
            (0 until 5).map { row(it).text(R.id.tvStudentTitle) })
        // The letter badge holds the initials of the two words of the row's name.
        assertEquals("PN", row(0).text(R.id.tvStudentLetter))
        assertEquals("Potential Lead", row(0).text(R.id.tvViewCount))
        // This type hides its label rather than showing text.
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.tvViewCount).visibility) // "Enquiry"
        assertEquals("Lost Lead", row(2).text(R.id.tvViewCount))
        assertEquals("Claimed Lead", row(4).text(R.id.tvViewCount))
        assertEquals(Color.parseColor("#27B171"), row(4).findViewById<TextView>(R.id.tvViewCount).currentTextColor)
    }

    @Test
    fun addsOneLeadWithTheTypePickedInTheForm() {
        open()
        idleUntil("leads") { count == 5 }
        // The sheet's first page offers single or multiple add; clicking the single option turns
        // it into the form.
        val form = openSheet().apply { click(R.id.llAddLead) }
        form.findViewById<TextView>(R.id.etName).text = "Nikhil Joshi"
        form.findViewById<TextView>(R.id.etPhone).text = "9811100010"
        // Passing false sets the text without filtering, so no dropdown opens and the form reads
        // the label as typed.
        form.findViewById<android.widget.AutoCompleteTextView>(R.id.actvType).setText("Claimed Lead", false)
        form.click(R.id.btnAddLead)
        // Six rows: the five listed plus the new one.
        idleUntil("the stored lead") { count == 6 }
        assertNull(sheet("addLead"))
        assertEquals("Nikhil Joshi", row(0).text(R.id.tvStudentTitle))
        assertEquals("Claimed Lead", row(0).text(R.id.tvViewCount))
        val stored = server.col("leads").last().asJsonObject
        // The label is stored without spaces, and the lead takes the organisation whose leads are
        // listed.
        assertEquals(listOf("9811100010", "ClaimedLead", "org-1"), listOf("phone", "leadType", "orgId").map { stored.get(it).asString })
    }

    @Test
    fun theFormRefusesBlankFields() {
        open()
        val form = openSheet().apply { click(R.id.llAddLead) }
        // Emptied so that all three fields are blank when the button is pressed.
        form.findViewById<android.widget.AutoCompleteTextView>(R.id.actvType).setText("", false)
        form.click(R.id.btnAddLead)
        assertEquals("Enter Name", form.findViewById<TextView>(R.id.etName).error)
        assertEquals("Enter Contact Number", form.findViewById<TextView>(R.id.etPhone).error)
        assertEquals("Select Lead Type", form.findViewById<TextView>(R.id.actvType).error)
        // Still the six seeded leads: a refused form stores nothing.
        assertEquals(6, server.col("leads").size())
    }

    /** Picks the two contacts through the sheet; answers the type sheet that follows. */
    private fun pickTwoContacts(): View {
        // Must run before open so the activity's contacts queries reach the Contacts class above.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        open()
        idleUntil("leads") { count == 5 }
        openSheet().click(R.id.llAddMultipleLeads)
        // Takes the request the multiple option started; receiveResult below answers that same
        // intent.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = Intent().apply {
            // Both URIs go into ClipData, as a multi-select pick returns them, rather than into
            // the intent's data.
            clipData = ClipData.newRawUri("", Uri.withAppendedPath(Phone.CONTENT_URI, "1"))
                .apply { addItem(ClipData.Item(Uri.withAppendedPath(Phone.CONTENT_URI, "2"))) }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        // The sheet appears only after the contacts are read, so the test waits for it.
        idleUntil("type sheet") { sheet("addMultipleLeads") != null }
        return sheet("addMultipleLeads")!!.requireView()
    }

    @Test
    fun addsThePickedContactsWithOneType() {
        val typeSheet = pickTwoContacts()
        assertEquals("Selected 2 contacts", typeSheet.text(R.id.tvSelectedContacts))
        val type = typeSheet.findViewById<android.widget.AutoCompleteTextView>(R.id.actv)
        type.setText("", false)
        typeSheet.click(R.id.btnAddLead)
        assertEquals("Select Lead Type", type.error)
        type.setText("Lost Lead", false)
        typeSheet.click(R.id.btnAddLead)
        // Seven rows: five listed plus the two picked contacts.
        idleUntil("the stored leads") { count == 7 }
        val stored = server.col("leads").map { it.asJsonObject }.takeLast(2)
        assertEquals(listOf("Neha Gupta 9811100021 LostLead", "Rahul Sen 9811100022 LostLead"),
            stored.map { listOf("name", "phone", "leadType").joinToString(" ") { k -> it.get(k).asString } })
        // Both share one type, and the second picked contact is stored last, so it heads the
        // newest-first list.
        assertEquals("Rahul Sen", row(0).text(R.id.tvStudentTitle))
    }

    @Test
    fun theTypeSheetComesBackAfterARecreate() {
        pickTwoContacts()
        // recreate destroys and rebuilds the activity; the fragment manager restores the sheet
        // under the same tag.
        activity = controller.recreate().get()
        assertEquals("Selected 2 contacts", sheet("addMultipleLeads")!!.requireView().text(R.id.tvSelectedContacts))
    }

    @Test
    fun aRowOpensItsLeadsDetails() {
        open()
        idleUntil("leads") { count == 5 }
        // Position 2 is the third newest lead, the one the assertion below expects.
        row(2).findViewById<View>(R.id.btnViewStudent).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LeadDetailsActivity::class.java.name, intent.component!!.className)
        // The intent is only recorded, so the test builds the details activity from it to read
        // what it shows.
        val details = Robolectric.buildActivity(LeadDetailsActivity::class.java, intent).setup().get().window.decorView
        assertEquals(listOf("SK", "Sana Khan", "9811100003", "Lost Lead"),
            listOf(R.id.tvLeadLetter, R.id.tvLeadName, R.id.tvLeadPhone, R.id.tvLeadType).map { details.text(it) })
    }

    @Test
    fun aRefusedListShowsTheServersMessage() {
        // A student account, which the server refuses to list leads for.
        open("ravi@example.com", "student123")
        idleUntil("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Only the organisation's admin can manage its leads", ShadowToast.getTextOfLatestToast())
        // The list stays without an adapter when the request is refused.
        assertNull(list.adapter)
    }
}
