/*
 * Shows a batch picker dialog for choosing how doubts are sorted. Picking a batch makes the
 * adapter sort by it. A SortDoubtEvent carrying the batch id is posted only when the picked name
 * differs from the stored "doubtfiltername" preference. The dialog then closes half a second
 * later.
 */
package com.talnenia.connect.customviews

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.degust.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.ui.parent.dashboard.BatchAdapter
import com.talnenia.connect.utils.events.SortDoubtEvent
import org.greenrobot.eventbus.EventBus

class SortDoubtsDialog {
    /**
     * Assigned before the dialog is shown, so it is already set by the time any click listener
     * runs.
     */
    private lateinit var mAdapter: BatchAdapter

    fun showDialog(activity: Context, list: List<Batche>) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)

        (dialog.findViewById(R.id.tvHeader) as BoldTextView).text = "SORT DOUBTS BY"
        val view = dialog.findViewById(R.id.batches_recycler) as RecyclerView
        // The fallback is the first batch's name, so an empty list throws here before the dialog
        // appears.
        val currentBatch=Prefs.getString("doubtfiltername",list[0].name)
        val listener: (Batche) -> Unit =
            {
                mAdapter.sortDoubt(it)
                if(currentBatch!=null&&!currentBatch.contentEquals(it.name)){
                    // Re-picking the batch that is already current posts nothing, which avoids a
                    // needless reload.
                    EventBus.getDefault().post(SortDoubtEvent(it.id))
                }
                Handler().postDelayed(
                    {
                        // The 500 ms delay leaves the sorted state visible briefly before the
                        // dialog closes.
                        dialog.dismiss()
                    },
                    500
                )
            }
        mAdapter = BatchAdapter(list, activity, currentBatch, listener)
        view.layoutManager = LinearLayoutManager(activity)  // set LayoutManager to RecyclerView
        view.adapter = mAdapter
        dialog.show()
    }
}
