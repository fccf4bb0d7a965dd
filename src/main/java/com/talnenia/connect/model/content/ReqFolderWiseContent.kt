package com.talnenia.connect.model.content

/** The folder to list and the sort option: 0 by name, 1 newest first, 2 oldest first. */
class ReqFolderWiseContent {
    var folderId: String? = null
    var folderFilter: Int? = null
}
