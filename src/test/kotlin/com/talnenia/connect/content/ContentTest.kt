/*
 * Covers the content screens against the seeded server: the admin's lists of files and folders,
 * the video classes, sections and lectures, and the student's files screen. open signs in as the
 * admin, or as Ravi for the student screen, and builds the activity with a folder id and a
 * subfolder flag. It also records each controller, so close can tear every screen down after the
 * test. Admin actions go through act, which taps a row, taps an action on the "action" sheet and
 * waits for the sheet to close. Confirmations and renames use the latest AlertDialog, and results
 * are read from the list rows and from the server's collections by name.
 */
package com.talnenia.connect.content

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.talnenia.connect.AppTest
import com.talnenia.connect.admin.views.content.activity.*
import com.talnenia.connect.views.MyContentFilesActivity
import com.talnenia.connect.views.ViewPdfActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ContentTest : AppTest() {
    /**
     * Replaced by each open and each restoredSheet, so the helpers always read the current screen.
     */
    private lateinit var activity: FragmentActivity
    private val opened = ArrayList<ActivityController<*>>()

    /** Stops the screens, so none stays subscribed to the events. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Signs in again on every call, and the wait accepts either admin ListView rows or a student
     * RecyclerView with an adapter, whichever layout the screen has.
     */
    private fun open(type: Class<out FragmentActivity>, folder: String = "cf-1", subfolder: Boolean = false) {
        if (type == MyContentFilesActivity::class.java) signIn("ravi@example.com", "student123") else signIn("admin@example.com", "admin123")
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("folderid", folder).putExtra("subfolder", subfolder)
        activity = Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
        idleUntil("content") { rows().isNotEmpty() || activity.findViewById<RecyclerView>(R.id.rvFiles)?.adapter != null }
    }

    private fun rows() = activity.findViewById<ListView>(R.id.lvContentList)?.adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } }.orEmpty()
    /**
     * Reads while holding the server object's lock, the same lock DashboardTest holds to delay
     * answers.
     */
    private fun names(col: String) = synchronized(server) { server.col(col).map { it.asJsonObject.get("name").asString } }
    private fun started() = shadowOf(activity).nextStartedActivity
    /**
     * The newest download request sits at index requestCount - 1, and its uri is the address
     * fetched.
     */
    private fun downloaded() = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).run { shadowOf(getRequest(requestCount - 1L)).uri.toString() }
    /**
     * Answers request code 1 as granted, as if the user had accepted; the download is made only
     * after this call.
     */
    private fun grant() = activity.onRequestPermissionsResult(1, arrayOf(), intArrayOf(PERMISSION_GRANTED))

    /** Taps the admin list's row, then the action on its sheet. */
    private fun act(row: Int, action: Int): String {
        // A lambda, so each call looks the sheet up afresh instead of holding a fragment that has
        // since been removed.
        val sheet = { activity.supportFragmentManager.findFragmentByTag("action") as DialogFragment? }
        activity.findViewById<ListView>(R.id.lvContentList).performItemClick(null, row, 0)
        idleUntil("sheet") { sheet() != null }
        val view = sheet()!!.requireView().findViewById<TextView>(action).apply { performClick() }
        idleUntil("sheet closed") { sheet() == null }
        // The label is returned for callers to check, e.g. "View" for a PDF and "Download" for a
        // text file.
        return view.text.toString()
    }

    private fun rename(row: Int, name: String) {
        act(row, R.id.tvEditAction)
        (shadowOf(dialog()).view as EditText).setText(name)
        ok()
        idleUntil("renamed") { name in rows() }
    }

    /** Taps the admin list's row, recreates the screen and answers the sheet it brought back. */
    private fun restoredSheet(row: Int): DialogFragment? {
        activity.findViewById<ListView>(R.id.lvContentList).performItemClick(null, row, 0)
        idleUntil("sheet") { activity.supportFragmentManager.findFragmentByTag("action") != null }
        // Rebuilds the last opened screen; the result is whatever the fragment manager restored
        // under "action", or null.
        activity = opened.last().recreate().get() as FragmentActivity
        idleUntil("content") { rows().isNotEmpty() }
        return activity.supportFragmentManager.findFragmentByTag("action") as DialogFragment?
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun ok() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Deleting here needs no confirmation; it waits until the name has left the list.
     */
    private fun delete(row: Int, gone: String) = act(row, R.id.tvDeleteAction).also { idleUntil("deleted") { gone !in rows() } }

    /** A row of the student's files or folders list. */
    private fun row(list: Int, i: Int): View = activity.findViewById<RecyclerView>(list).run {
        // Lays the RecyclerView out by hand at 1080 by 4000 px so that view holders exist for its
        // rows; without this, findViewHolderForAdapterPosition returns null.
        measure(1080 or EXACTLY, 4000 or EXACTLY)
        layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun texts(list: Int) = (0 until activity.findViewById<RecyclerView>(list).adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvContentName).text.toString() }

    @Test
    fun adminViewsDownloadsRenamesAndDeletesFilesAndSubFolders() {
        open(AdminContentListActivity::class.java)
        // Files are listed before folders, and folder rows end in "(folder)".
        assertEquals(listOf("Formula sheet.txt", "Algebra basics.pdf", "Coordinate plane.pdf", "Algebra worksheets (folder)", "Geometry (folder)"), rows())
        assertEquals("View", act(1, R.id.tvPlayAction))
        // Viewing starts an activity with the file's address under the server's content/files
        // path.
        assertEquals(server.url + "content/files/file-1.pdf", started().getStringExtra("url"))
        assertEquals("Download", act(0, R.id.tvPlayAction))
        // Download first asks for storage permission, and the request is made only once grant
        // answers.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        grant()
        assertEquals(server.url + "content/files/file-3.txt", downloaded())
        rename(0, "Formulas.txt")
        delete(0, "Formulas.txt")
        // One file is gone from the server's whole collection, which covers every folder, leaving
        // four.
        assertEquals(4, names("contentFiles").size)

        act(2, R.id.tvEditAction)
        // Editing a folder starts AddContentSubFolder rather than a dialog, so the test builds
        // that screen from the started intent.
        val edit = Robolectric.buildActivity(AddContentSubFolder::class.java, started()).setup().get()
        edit.findViewById<EditText>(R.id.etFolderName).run { assertEquals("Algebra worksheets", text.toString()); setText("Algebra practice") }
        edit.findViewById<View>(R.id.btnSaveFolder).performClick()
        idleUntil("saved") { edit.isFinishing }
        assertEquals("Algebra practice", names("contentFolders")[1])
        act(2, R.id.tvDeleteAction) // the list still shows the old name: wait on the server
        idleUntil("deleted") { "Algebra practice" !in names("contentFolders") }
        assertEquals(listOf("Mathematics", "Geometry", "Science"), names("contentFolders"))
        assertEquals(3, names("contentFiles").size) // its worksheet went with it
    }

    @Test
    fun adminChangesVideoClassesSectionsAndLectures() {
        open(AdminVideoContentActivity::class.java)
        rename(0, "Class 10 Science")
        act(0, R.id.tvDeleteAction)
        assertEquals(2, rows().size) // not before it is confirmed
        ok()
        idleUntil("deleted") { rows() == listOf("Class 9 Mathematics") }
        // Deleting the class also removed its sections and lectures on the server, leaving only
        // those of Class 9 Mathematics.
        assertEquals(listOf("Number systems") to listOf("Irrational numbers"), names("videoSections") to names("videoLectures"))

        // Restores the seed mid-test, so the section screen starts from unchanged data.
        server.reset()
        open(VideoSectionListActivity::class.java)
        rename(1, "Laws of motion")
        delete(1, "Laws of motion")
        assertEquals(listOf("Motion", "Number systems"), names("videoSections"))

        open(VideoLectureListActivity::class.java)
        act(0, R.id.tvPlayAction)
        // Playing a lecture puts the video's address in the intent's data, not in an extra.
        assertEquals(server.url + "videos/vl-1.mp4", started().dataString)
        act(0, R.id.tvStatsAction)
        idleUntil("stats") { dialog()?.isShowing == true }
        // The stats dialog gives the view count and then the viewers, one per line.
        assertEquals("2 views\nRavi Kumar\nMeera Nair", shadowOf(dialog()).message)
        rename(0, "Speed")
        delete(0, "Speed")
        assertEquals(listOf("Acceleration", "Irrational numbers"), names("videoLectures"))
    }

    @Test
    fun actionSheetsComeBackAfterARecreateBarTheSubFoldersOne() {
        open(AdminContentListActivity::class.java)
        assertEquals(null, restoredSheet(3)) // its delete belonged to the screen before
        assertEquals("View", restoredSheet(1)!!.requireView().findViewById<TextView>(R.id.tvPlayAction).text.toString())
        open(AdminVideoContentActivity::class.java)
        // The restored video class sheet still deletes once the dialog is confirmed.
        restoredSheet(0)!!.requireView().findViewById<View>(R.id.tvDeleteAction).performClick()
        ok()
        idleUntil("deleted") { rows() == listOf("Class 9 Mathematics") }
    }

    @Test
    fun studentSortsOpensAndDownloadsFilesAndSubFolders() {
        open(MyContentFilesActivity::class.java)
        assertEquals(listOf("Formula sheet.txt", "Algebra basics.pdf", "Coordinate plane.pdf"), texts(R.id.rvFiles))
        activity.findViewById<View>(R.id.sort).performClick()
        // Item 2 of the sort dialog orders oldest first, and it reorders the folders and the files
        // alike.
        shadowOf(dialog()).clickOnItem(2)
        idleUntil("oldest first") { texts(R.id.rvFolders) == listOf("Geometry", "Algebra worksheets") }
        assertEquals(listOf("Coordinate plane.pdf", "Algebra basics.pdf", "Formula sheet.txt"), texts(R.id.rvFiles))

        row(R.id.rvFiles, 1).performClick()
        val viewer = started()
        // A PDF opens ViewPdfActivity with the file's name as an extra.
        assertEquals(ViewPdfActivity::class.java.name to "Algebra basics.pdf", viewer.component!!.className to viewer.getStringExtra("fileName"))
        row(R.id.rvFiles, 2).performClick()
        assertEquals(null, started()) // not a PDF

        row(R.id.rvFiles, 0).findViewById<View>(R.id.ivContentDownload).performClick()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        grant()
        assertEquals(server.url + "content/files/file-2.pdf", downloaded())
        // A folder downloads as a zip under content/folders, and each download needs its own
        // grant.
        row(R.id.rvFolders, 0).findViewById<View>(R.id.ivContentDownload).performClick()
        grant()
        assertEquals(server.url + "content/folders/cf-3.zip", downloaded())
    }

    @Test
    fun studentSeesASubFoldersContentAndAnEmptyFolder() {
        open(MyContentFilesActivity::class.java, "cf-2", subfolder = true)
        assertEquals(listOf("Worksheet 1.pdf"), texts(R.id.rvFiles))
        open(MyContentFilesActivity::class.java, "cf-4")
        // An empty folder hides both lists and shows the no-content view instead.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.rvFiles, R.id.rvFolders, R.id.ll_noContent).map { activity.findViewById<View>(it).visibility })
    }
}
