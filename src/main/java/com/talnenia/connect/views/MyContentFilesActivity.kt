/*
 * Shows the files and subfolders of one content folder fetched from the server, opens PDF items in
 * a viewer and downloads items to storage. onCreate reads the folder id and the subfolder flag
 * from the launching intent and runs the fetch, and the sort dialog reruns it with a new filter
 * value. Each successful response fills two lists, each with its own adapter, and their open and
 * download callbacks index back into the first element of that response. A download stores the url
 * and name in activity fields before asking for storage permission, so onRequestPermissionsResult
 * can finish it later from the same fields.
 */
package com.talnenia.connect.views

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.DownloadUtils
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.model.content.FilesItem
import com.talnenia.connect.model.content.ReqFolderWiseContent
import com.talnenia.connect.model.content.RespFolderWiseContent
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.CheckPermission
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.views.content.SortDialog
import kotlinx.android.synthetic.main.activity_my_content_files.*
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyContentFilesActivity : AppCompatActivity() {
    val userService: UserService = ApiUtils.getUserService()
    /**
     * Id of the folder on screen, taken from the "folderid" extra and sent again on every refetch.
     */
    var folder = ""
    /**
     * Chooses which of the two service endpoints the fetch calls; false when the extra is absent.
     */
    var subfolder = false
    /**
     * Holds at most one url, because each download callback clears it before adding; it is a field
     * so the permission callback can reuse it.
     */
    var downloadList = ArrayList<String>()
    /**
     * Sort choice sent as folderFilter; starts at 1 and is replaced by the position the sort
     * dialog reports.
     */
    var filterValue = 1
    /**
     * Name passed with the pending download; each download callback sets it, falling back to
     * "File" when the item has no name.
     */
    var fileName = "File"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_content_files)
        // The !! throws if the launching intent carries no "folderid" extra.
        folder = (intent.getStringExtra("folderid"))!!
        subfolder = intent.getBooleanExtra("subfolder", false)
        callFolderWiseContentApi(folder, filterValue)
        tvToolbarHeading.text = "Content"
        btToolbarBack.setOnClickListener { super.onBackPressed() }
        // The dialog is given the current filterValue; a pick stores the new position and
        // refetches the same folder, so the lists are rebuilt from the new response.
        sort.setOnClickListener {
            SortDialog(object : EventListeners {
            override fun click(pos: Int) {
                filterValue = pos
                callFolderWiseContentApi(folder, filterValue)
            }
        },filterValue).showDialog(this)
    }
}

    /**
     * Builds the request from the folder id and filter, picks the endpoint and runs it
     * asynchronously; the views change only inside the callbacks.
     */
    fun callFolderWiseContentApi(f: String, folderFilter: Int) {
        // With no stored token the default " " is used, giving "Bearer " followed by a space.
        val bearerToken = "Bearer " + Prefs.getString("token", " ")
        val subInfo = ReqFolderWiseContent()
        subInfo.folderId = f
        subInfo.folderFilter = folderFilter
        val callApiForAllContent = if (subfolder) {
            userService.fetchSubFolderContent(bearerToken, subInfo)
        } else {
            userService.fetchFolderWiseContent(bearerToken, subInfo)
        }
        callApiForAllContent.enqueue(object : Callback<List<RespFolderWiseContent>?> {
            // Network or conversion failures only log and toast; the lists already on screen stay
            // as they were.
            override fun onFailure(call: Call<List<RespFolderWiseContent>?>, t: Throwable) {
                Log.i("failed", "failed")
                Toast.makeText(this@MyContentFilesActivity, "Could not load the content", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<List<RespFolderWiseContent>?>,
                response: Response<List<RespFolderWiseContent>?>
            ) {
                // Only status 200 is handled; any other code leaves the screen unchanged with no
                // message, and body()!! throws if a 200 response has no body.
                if (response.code() == 200) {
                    val folderwiseContent = response.body()!!
                    rvFiles.layoutManager = LinearLayoutManager(this@MyContentFilesActivity)
                    rvFolders.layoutManager = LinearLayoutManager(this@MyContentFilesActivity)
                    val files = ArrayList<FilesItem>()
                    val subFolderList = ArrayList<FilesItem>()
                    // Only the first element of the response list is read; an empty list leaves
                    // both lists empty, which leads to the no-content view below.
                    if (folderwiseContent.isNotEmpty()) {
                        if (folderwiseContent[0].files != null)
                            // The cast requires the model to hold its list as an ArrayList;
                            // otherwise it throws ClassCastException.
                            files.addAll(folderwiseContent[0].files!! as ArrayList<FilesItem>)
                        if (folderwiseContent[0].subFolder != null)
                            subFolderList.addAll(folderwiseContent[0].subFolder!! as ArrayList<FilesItem>)
                    }
                    // Each section's label and list are hidden when its list is empty; the
                    // no-content view is shown only when both are empty.
                    if (files.isEmpty()) {
                        ViewUtils.hide(tvFilesLabel)
                        ViewUtils.hide(rvFiles)
                    }
                    if (subFolderList.isEmpty()) {
                        ViewUtils.hide(tvFolderLabel)
                        ViewUtils.hide(rvFolders)
                    }
                    if (files.isEmpty() && subFolderList.isEmpty()) {
                        ViewUtils.show(ll_noContent)
                    }
                    // A new adapter replaces the previous one on every fetch; the callbacks read
                    // folderwiseContent[0].files by row position, which matches because files was
                    // copied in the same order.
                    rvFiles.adapter = MyContentFilesAdapter(
                        this@MyContentFilesActivity,
                        files,
                        object :
                            ContentInterface {
                            // Only an extension equal to "pdf" opens the viewer; any other type
                            // does nothing. For example, a url ending in "/docs/a.pdf" gives "pdf"
                            // and starts ViewPdfActivity with its url and name.
                            override fun open(pos: Int) {
                                val fileUri =
                                    Uri.parse(folderwiseContent[0].files!![pos].url!!)
                                val extension =
                                    getMimeType(this@MyContentFilesActivity, fileUri)
                                if (extension == "pdf") {
                                    Log.d("morgan", "Opening pdf...")
                                    val intent = Intent(
                                        this@MyContentFilesActivity,
                                        ViewPdfActivity::class.java
                                    )
                                    intent.putExtra("url", folderwiseContent[0].files!![pos].url!!)
                                    intent.putExtra(
                                        "fileName",
                                        folderwiseContent[0].files!![pos].name!!
                                    )
                                    startActivity(intent)
                                }
                            }

                            // Without storage permission, versions M and later request both
                            // storage permissions with code 1 and the download resumes in
                            // onRequestPermissionsResult, while older versions do nothing. With
                            // permission, it downloads at once and shows a toast.
                            override fun download(pos: Int) {
                                downloadList.clear()
                                downloadList.add(folderwiseContent[0].files!![pos].url!!)
                                fileName = folderwiseContent[0].files!![pos].name?: "File"
                                val storagepermissionofread =
                                    CheckPermission.readAndWriteExternalStorage(this@MyContentFilesActivity)
                                if (!storagepermissionofread) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(
                                            arrayOf(
                                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                                "android.permission.READ_EXTERNAL_STORAGE"
                                            ), 1
                                        )
                                    }
                                } else {
                                    if (downloadList.isNotEmpty()) {
                                        DownloadUtils.downloadFiles(
                                            downloadList,
                                            fileName,
                                            this@MyContentFilesActivity
                                        )
                                        Toast.makeText(
                                            this@MyContentFilesActivity,
                                            "Downloading ...",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        })
                    // Same wiring as the files list, but the callbacks index
                    // folderwiseContent[0].subFolder, so positions refer to the subfolder rows.
                    rvFolders.adapter = MyContentFilesAdapter(
                        this@MyContentFilesActivity,
                        subFolderList,
                        object :
                            ContentInterface {
                            override fun open(pos: Int) {
                                val fileUri =
                                    Uri.parse(folderwiseContent[0].subFolder!![pos].url!!)
                                val extension =
                                    getMimeType(
                                        this@MyContentFilesActivity,
                                        fileUri
                                    )
                                if (extension == "pdf") {
                                    Log.d("morgan", "Opening pdf...")
                                    val intent = Intent(
                                        this@MyContentFilesActivity,
                                        ViewPdfActivity::class.java
                                    )
                                    intent.putExtra("url", folderwiseContent[0].subFolder!![pos].url!!)
                                    intent.putExtra(
                                        "fileName",
                                        folderwiseContent[0].subFolder!![pos].name!!
                                    )
                                    startActivity(intent)
                                }
                            }

                            override fun download(pos: Int) {
                                downloadList.clear()
                                downloadList.add(folderwiseContent[0].subFolder!![pos].url!!)
                                fileName = folderwiseContent[0].subFolder!![pos].name?: "File"
                                val storagepermissionofread =
                                    CheckPermission.readAndWriteExternalStorage(this@MyContentFilesActivity)
                                if (!storagepermissionofread) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(
                                            arrayOf(
                                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                                "android.permission.READ_EXTERNAL_STORAGE"
                                            ), 1
                                        )
                                    }
                                } else {
                                    if (downloadList.isNotEmpty()) {
                                        DownloadUtils.downloadFiles(
                                            downloadList,
                                            fileName,
                                            this@MyContentFilesActivity
                                        )
                                        Toast.makeText(
                                            this@MyContentFilesActivity,
                                            "Downloading ...",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        })
                }
            }
        })
    }

    /**
     * Row callbacks that the adapter calls with the tapped position.
     */
    interface ContentInterface {
        fun open(pos: Int)
        fun download(pos: Int)
    }

    /**
     * The request code is not checked, and only the first result, for WRITE_EXTERNAL_STORAGE as
     * the first entry in the request, decides the outcome. An empty result array, as when the
     * request is cancelled, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("grant", grantResults[0].toString())
                // Uses the url and name stored by the last download tap; unlike the direct path,
                // no "Downloading" toast is shown.
                DownloadUtils.downloadFiles(downloadList, fileName, this)
            } else Toast.makeText(this, "Write Access Denied", Toast.LENGTH_SHORT).show()
        } else run { Toast.makeText(this, "Write Access Denied", Toast.LENGTH_SHORT).show() }
    }

    fun getMimeType(context: Context, uri: Uri): String? {
        val extension: String?
        extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val mime: MimeTypeMap = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(context.contentResolver.getType(uri))!!
        } else {
            val uriToString: String = Uri.fromFile(File(uri.path)).toString()
            MimeTypeMap.getFileExtensionFromUrl(uriToString)
        }
        return extension
    }
}
