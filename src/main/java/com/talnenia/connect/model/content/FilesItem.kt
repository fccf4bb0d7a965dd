package com.talnenia.connect.model.content

/** A file or a sub-folder of a content folder; a sub-folder's url is an archive of its content. */
data class FilesItem(val _id: String? = null, val name: String? = null, val url: String? = null) : java.io.Serializable
