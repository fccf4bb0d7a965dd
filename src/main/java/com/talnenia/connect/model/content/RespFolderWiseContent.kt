package com.talnenia.connect.model.content

/** A folder's files and sub-folders, in the asked order. */
data class RespFolderWiseContent(val files: List<FilesItem>? = null, val subFolder: List<FilesItem>? = null)
