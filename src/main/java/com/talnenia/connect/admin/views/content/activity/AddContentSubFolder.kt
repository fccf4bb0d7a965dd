/*
 * Edits a content folder's name. The field starts with the passed name, and Save sends the trimmed
 * text as a rename of kind "content/folders". The inherited load does nothing here, so resuming
 * this screen fetches nothing.
 */
package com.talnenia.connect.admin.views.content.activity

import android.os.Bundle
import com.degust.connect.R
import com.talnenia.connect.admin.model.content.ReqRename
import kotlinx.android.synthetic.main.activity_add_content_sub_folder.*

/** Renames the content folder "folder_id", shown by its name "folder_name"; closes once stored. */
class AddContentSubFolder : AdminContentHost() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_content_sub_folder)
        etFolderName.setText(intent.getStringExtra("folder_name"))
        btnSaveFolder.setOnClickListener {
            // A missing id becomes an empty string and is still sent.
            val id = intent.getStringExtra("folder_id") ?: ""
            call(userService.renameItem(token, "content/folders", id, ReqRename(etFolderName.text.toString().trim()))) { finish() }
        }
    }
}
