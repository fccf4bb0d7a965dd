package com.talnenia.connect.admin.model.content

/** The new name of a content file, folder, video class, section or lecture. */
data class ReqRename(val name: String)
