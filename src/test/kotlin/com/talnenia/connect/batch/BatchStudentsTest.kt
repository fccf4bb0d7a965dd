/*
 * Exercises the admin's student screens against the seeded server: the students list, a student's
 * profile with its batches, and the courses, change-batch and password sheets. Helpers find these
 * sheets by their fragment tags ("courses", "batches", "password", and the picker under "TAG").
 * They read rows from ListView adapters or from laid-out RecyclerView children. openProfile waits
 * until the profile's batch list has rows before any test touches it. Results are checked on
 * screen and in the server's stored users and notifications, and one test recreates the activity
 * to check that the sheets survive.
 */
package com.talnenia.connect.batch

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.views.batch.activity.BatchStudentProfileActivity
import com.talnenia.connect.admin.views.batch.activity.OrgStudentsActivity
import com.talnenia.connect.admin.views.batch.fragment.ChangeBatchFragment
import com.talnenia.connect.admin.views.main.activity.AdminHomeActivity
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.views.assignment.viewmodel.StudentAssignmentViewModel
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.str

@RunWith(RobolectricTestRunner::class)
class BatchStudentsTest : AppTest() {

    /**
     * Reassigned after each recreate, so the helpers always read the current instance; controller
     * is kept only to call recreate.
     */
    private lateinit var profile: BatchStudentProfileActivity
    private lateinit var controller: ActivityController<BatchStudentProfileActivity>

    /**
     * A row is its adapter item's toString, so it compares against the exact shown text, e.g. a
     * name, a newline and the batch names joined by ", ".
     */
    private fun ListView.rows() = (0 until (adapter?.count ?: 0)).map { adapter.getItem(it).toString() }
    /**
     * Reads only children that are laid out, so the result can be shorter than the adapter's item
     * count.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    /**
     * Reads the user straight from the server's store; an id that is not seeded fails with a
     * null-pointer exception.
     */
    private fun student(id: String) = server.find("users", id)!!
    private fun batchesOf(id: String) = student(id).getAsJsonArray("batches").map { it.asString }
    /**
     * Null while no fragment with that tag is added, which several waits below use as their
     * condition.
     */
    private fun sheet(tag: String) = profile.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun <T : View> sheetView(tag: String, id: Int): T = sheet(tag)!!.requireView().findViewById(id)

    private fun openProfile(intent: Intent) {
        controller = Robolectric.buildActivity(BatchStudentProfileActivity::class.java, intent).setup()
        profile = controller.get()
        // Waiting for rows makes later taps on the batch list and on the sheet buttons act on a
        // loaded profile.
        idleUntil("the student's batches") { profile.findViewById<ListView>(R.id.lvStudentBatches).rows().isNotEmpty() }
    }

    private fun openRavi() {
        signIn("admin@example.com", "admin123")
        openProfile(Intent().putExtra("studentId", "u-student1").putExtra("name", "Ravi Kumar"))
    }

    private fun openBatchSheet(): ChangeBatchFragment {
        profile.findViewById<View>(R.id.btnChangeBatch).performClick()
        // The sheet is ready only when the student's own batches and all three organisation
        // batches have both arrived, so checking just one of them is not enough.
        idleUntil("the batch sheet") { (sheet("batches") as ChangeBatchFragment?)?.let { it.batchList.isNotEmpty() && it.allBatchList.size == 3 } == true }
        return sheet("batches") as ChangeBatchFragment
    }

    /**
     * Tags are addressed by child position, so removing one shifts the positions of those after
     * it.
     */
    private fun removeTag(pos: Int) {
        sheetView<RecyclerView>("batches", R.id.rvBatchTags).getChildAt(pos).findViewById<ImageView>(R.id.ivRemoveTag).performClick()
        // The always-true condition still idles the main looper once, letting the RecyclerView lay
        // out again after the removal.
        idleUntil("layout") { true }
    }

    @Test
    fun theStudentsListOpensAProfileWhoseBatchShowsItsCourses() {
        signIn("admin@example.com", "admin123")
        val home = Robolectric.buildActivity(AdminHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnAdminStudents).performClick()
        val list = Robolectric.buildActivity(OrgStudentsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val students = list.findViewById<ListView>(R.id.lvStudents)
        idleUntil("students") { students.rows().isNotEmpty() }
        // Meera's row joins her name and both batch names, and Asha Verma must not appear anywhere
        // in the list.
        val row = students.rows().indexOf("Meera Nair\nClass 10 - Morning, Class 12 - Science")
        assertTrue(students.rows().toString(), row >= 0 && "Asha Verma" !in students.rows().toString())
        // performItemClick with a null view calls the list's click listener directly, and the
        // profile is then built from the intent that click started.
        students.performItemClick(null, row, row.toLong())
        openProfile(shadowOf(list).nextStartedActivity)
        assertEquals("Meera Nair", profile.findViewById<TextView>(R.id.tvStudentName).text.toString())
        val batches = profile.findViewById<ListView>(R.id.lvStudentBatches)
        assertEquals(listOf("Class 10 - Morning", "Class 12 - Science"), batches.rows())

        // Position 1 is Class 12 - Science, whose courses sheet must list Physics and Chemistry in
        // that order.
        batches.performItemClick(null, 1, 1)
        idleUntil("the courses sheet") { sheet("courses")?.view != null }
        assertEquals("Class 12 - Science", sheetView<TextView>("courses", R.id.tvBatchTitle).text.toString())
        val courses = sheetView<RecyclerView>("courses", R.id.rvAllCourses)
        idleUntil("the courses") { courses.childCount == 2 }
        assertEquals(listOf("Physics", "Chemistry"), courses.texts(R.id.tvCourseName))
    }

    @Test
    fun pickedBatchesLessARemovedTagAreSaved() {
        openRavi()
        val batchSheet = openBatchSheet()
        assertEquals(listOf("Class 10 - Morning"), batchSheet.batchList)

        sheetView<View>("batches", R.id.clModifyBatch).performClick()
        idleUntil("the picker") { (profile.supportFragmentManager.findFragmentByTag("TAG") as DialogFragment?)?.dialog?.isShowing == true }
        val picker = (profile.supportFragmentManager.findFragmentByTag("TAG") as DialogFragment).dialog as AlertDialog
        // Picks items 1 and 2; after the positive button, the tags are exactly these two batches,
        // and Class 10 - Morning is no longer among them.
        picker.listView.performItemClick(null, 1, 1)
        picker.listView.performItemClick(null, 2, 2)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val tags = sheetView<RecyclerView>("batches", R.id.rvBatchTags)
        idleUntil("the picked tags") { tags.childCount == 2 }
        assertEquals(listOf("Class 10 - Evening", "Class 12 - Science"), tags.texts(R.id.tvTagName))

        // Removing position 0 drops Class 10 - Evening, so only Class 12 - Science is saved, which
        // the server stores as "b-3".
        removeTag(0)
        assertEquals(listOf("Class 12 - Science"), tags.texts(R.id.tvTagName))
        sheetView<View>("batches", R.id.tvModifyHomework).performClick()
        // The sheet closes only on success; the toast, the server record and the refreshed profile
        // list are then checked in turn.
        idleUntil("the update") { sheet("batches") == null }
        assertEquals("Batches updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("b-3"), batchesOf("u-student1"))
        val batches = profile.findViewById<ListView>(R.id.lvStudentBatches)
        idleUntil("the profile's batches") { batches.rows() == listOf("Class 12 - Science") }
    }

    @Test
    fun aSecondAnswerOfTheStudentsBatchesKeepsOneIdPerTag() {
        openRavi()
        val batchSheet = openBatchSheet()
        // Keeps the first list's identity, so the wait below can tell when a new answer has
        // replaced it.
        val first = batchSheet.batches
        // The view model sits in a Kotlin lazy delegate, reached through its synthesized
        // "$delegate" field by reflection, so the test can send the same request a second time.
        val lazy = ChangeBatchFragment::class.java.getDeclaredField("studentAssignmentViewModel\$delegate").apply { isAccessible = true }
        (lazy.get(batchSheet) as Lazy<*>).value.let { it as StudentAssignmentViewModel }
            .fetchBatchesInOrganisation(ReqUserBatches("u-student1", Prefs.getString("my_organization", "")))
        idleUntil("the second answer") { batchSheet.batches !== first }
        // After the second answer, Ravi's single batch still gives one "b-1", not two.
        assertEquals(listOf("b-1"), batchSheet.selectedBatchId)
    }

    @Test
    fun theCoursesAndBatchSheetsComeBackAfterARecreate() {
        openRavi()
        profile.findViewById<ListView>(R.id.lvStudentBatches).performItemClick(null, 0, 0)
        idleUntil("the courses sheet") { sheet("courses")?.view != null }
        // recreate destroys and rebuilds the activity, so the sheets are looked up again by tag in
        // the new fragment manager.
        profile = controller.recreate().get()
        assertEquals("Class 10 - Morning", sheetView<TextView>("courses", R.id.tvBatchTitle).text.toString())
        // Reads the adapter's item count rather than laid-out children; Class 10 - Morning has
        // three courses.
        assertEquals(3, sheetView<RecyclerView>("courses", R.id.rvAllCourses).adapter!!.itemCount)
        sheet("courses")!!.dismiss()
        idleUntil("the student's batches") { profile.findViewById<ListView>(R.id.lvStudentBatches).rows().isNotEmpty() }
        openBatchSheet()
        profile = controller.recreate().get()
        // The restored batch sheet must show the student's tag without the test opening it again.
        idleUntil("the restored tags") { (sheet("batches") as ChangeBatchFragment?)?.batchList == listOf("Class 10 - Morning") }
    }

    @Test
    fun saveIsRefusedWithNoBatchesOrWhenTheServerRefuses() {
        openRavi()
        openBatchSheet()
        // With every token cleared, the server refuses the save with "Unauthorised", and the sheet
        // stays open.
        server.tokens.clear()
        sheetView<View>("batches", R.id.tvModifyHomework).performClick()
        idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Unauthorised" }
        assertTrue(sheet("batches")!!.isAdded)

        removeTag(0)
        sheetView<View>("batches", R.id.tvModifyHomework).performClick()
        // With the only tag removed, the save is refused locally, so the toast is checked straight
        // after the click, and the server still holds "b-1".
        assertEquals("Please select one or more batches", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet("batches")!!.isAdded)
        assertEquals(listOf("b-1"), batchesOf("u-student1"))
    }

    private fun submitPassword(newPassword: String, confirm: String, notify: Boolean = false) {
        // Opens the sheet only when it is not already added, so a second call refills the same
        // sheet's fields.
        if (sheet("password") == null) {
            profile.findViewById<View>(R.id.btnChangePassword).performClick()
            idleUntil("the password sheet") { sheet("password")?.view != null }
        }
        sheetView<TextView>("password", R.id.etNewPass).text = newPassword
        sheetView<TextView>("password", R.id.etConfirmPass).text = confirm
        sheetView<android.widget.CheckBox>("password", R.id.cbSendNotif).isChecked = notify
        sheetView<View>("password", R.id.btnChange).performClick()
    }

    @Test
    fun theAdminSetsTheStudentsPasswordAndMayNotifyThem() {
        openRavi()
        submitPassword("fresh123", "fresh123", notify = true)
        idleUntil("the change") { ShadowToast.getTextOfLatestToast() == "Password changed successfully" }
        assertEquals("fresh123", student("u-student1").str("password"))
        // Asking to notify stores exactly one notification on the server, addressed to Ravi's user
        // id.
        assertEquals("u-student1", server.col("notifications").single().asJsonObject.str("userId"))
    }

    @Test
    fun blankOrMismatchedPasswordsAreRefused() {
        openRavi()
        // A single space counts as blank, and an empty confirmation gets the same error.
        submitPassword(" ", "")
        assertEquals("Enter password", sheetView<TextView>("password", R.id.etNewPass).error)
        assertEquals("Enter password", sheetView<TextView>("password", R.id.etConfirmPass).error)

        // A mismatch keeps the sheet open and leaves the seeded password unchanged.
        submitPassword("fresh123", "fresh124")
        assertEquals("The passwords should match", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet("password")!!.isAdded)
        assertEquals("student123", student("u-student1").str("password"))
    }
}
