package com.talnenia.connect.admin.utility

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/** Downloads through the device's DownloadManager into the public Downloads folder. */
object DownloadUtils {
    /** Queues each url to be saved as fileName; answers the download ids. */
    fun downloadFiles(urls: List<String>, fileName: String, context: Context): List<Long> {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return urls.map {
            manager.enqueue(DownloadManager.Request(Uri.parse(it))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName))
        }
    }
}
