package com.talnenia.connect.views.content

import android.app.AlertDialog
import android.content.Context
import com.degust.connect.R
import com.talnenia.connect.admin.utility.EventListeners

/** Picks how a folder is sorted; the position picked is the folderFilter the server applies. */
class SortDialog(private val listener: EventListeners, private val current: Int) {
    fun showDialog(activity: Context) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.content_sort_by)
            .setSingleChoiceItems(R.array.content_sort_options, current) { dialog, which ->
                dialog.dismiss()
                listener.click(which)
            }
            .show()
    }
}
