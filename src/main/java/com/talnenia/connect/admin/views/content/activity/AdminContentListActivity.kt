/*
 * Lists one content folder's files followed by its sub-folders in a single list and routes taps to
 * action sheets. load runs on every resume through AdminContentHost, fetches the folder and
 * rebuilds the rows. A position below files.size is a file, and higher positions index folders
 * after subtracting files.size. The file sheet calls back through the static
 * adminContentListInterface by url or id, which this screen maps back to the cached files. A
 * download first checks storage permission and parks the file in pending until the answer comes.
 */
package com.talnenia.connect.admin.views.content.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.degust.connect.R
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.content.ActionType
import com.talnenia.connect.admin.views.content.fragment.SubfolderActionFragment
import com.talnenia.connect.admin.views.content.fragment.VideoActionFragment
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.model.content.ReqFolderWiseContent
import com.talnenia.connect.utils.CheckPermission
import com.talnenia.connect.views.ViewPdfActivity
import kotlinx.android.synthetic.main.activity_content_list.*

/** What the content sheet hands back, by the file's url or id. */
interface AdminContentListInterface {
    fun onDownload(url: String)
    fun onView(url: String)
    fun onEdit(id: String)
    fun onDelete(id: String)
}

/**
 * The admin's view of the content folder "folderid": its files, then its sub-folders. A file opens
 * VideoActionFragment (a PDF can be viewed, any other file downloaded), a sub-folder
 * SubfolderActionFragment.
 */
class AdminContentListActivity : AdminContentHost(), AdminContentListInterface {
    companion object {
        /**
         * Set in onCreate to the current screen; reading it before any onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var adminContentListInterface: AdminContentListInterface
    }

    private var files = listOf<FilesItem>()
    private var folders = listOf<FilesItem>()
    /** The file waiting for storage access. */
    private var pending: FilesItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_list)
        tvContentTitle.setText(R.string.content_title)
        adminContentListInterface = this
    }

    override fun load() {
        // folderFilter is sent as 1 on each fetch; the folder id is null if the extra is absent.
        val body = ReqFolderWiseContent().apply { folderId = intent.getStringExtra("folderid"); folderFilter = 1 }
        call(userService.fetchFolderWiseContent(token, body)) { answer ->
            files = answer?.firstOrNull()?.files.orEmpty()
            folders = answer?.firstOrNull()?.subFolder.orEmpty()
            showRows(files.map { it.name ?: "" } + folders.map { getString(R.string.content_folder_row, it.name) }) { pos ->
                if (pos < files.size) {
                    val file = files[pos]
                    // The url's extension decides the sheet: "pdf" allows viewing, and anything
                    // else only downloading.
                    val type = if (MimeTypeMap.getFileExtensionFromUrl(file.url) == "pdf") ActionType.VIEWABLE_CONTENT else ActionType.CONTENT
                    VideoActionFragment(type, file._id ?: "", file.url ?: "").show(supportFragmentManager, "action")
                } else SubfolderActionFragment(folders[pos - files.size], pos - files.size, object : EventListeners {
                    // The folder sheet reports the folder index it was given, which is looked up
                    // in the folders field when the callback runs.
                    override fun click(pos: Int) = delete("content/folders", folders[pos]._id ?: "")
                }).show(supportFragmentManager, "action")
            }
        }
    }

    /**
     * When the list no longer holds the url, the fallback item has no name, so the download is
     * titled "File" and the viewer gets no name.
     */
    private fun byUrl(url: String) = files.firstOrNull { it.url == url } ?: FilesItem(url = url)

    override fun onDownload(url: String) {
        val file = byUrl(url)
        // Without both storage permissions, the file waits in pending until
        // onRequestPermissionsResult.
        if (CheckPermission.readAndWriteExternalStorage(this)) download(file) else {
            pending = file
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    private fun download(file: FilesItem) {
        // One url per call; a null url is queued as an empty string.
        DownloadUtils.downloadFiles(listOf(file.url ?: ""), file.name ?: "File", this)
        Toast.makeText(this, R.string.content_downloading, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, here the write permission. pending is cleared either
        // way, so a refusal drops the download.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) pending?.let { download(it) }
        pending = null
    }

    override fun onView(url: String) {
        // The viewer gets the url and the cached file's name.
        startActivity(Intent(this, ViewPdfActivity::class.java).putExtra("url", url).putExtra("fileName", byUrl(url).name))
    }

    /**
     * The dialog starts with the name looked up by id; an id no longer in the list leaves the
     * field empty.
     */
    override fun onEdit(id: String) = rename("content/files", id, files.firstOrNull { it._id == id }?.name)

    override fun onDelete(id: String) = delete("content/files", id)
}
